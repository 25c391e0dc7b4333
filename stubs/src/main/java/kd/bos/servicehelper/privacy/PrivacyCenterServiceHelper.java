// Stand-in for the host platform's class kd.bos.servicehelper.privacy.PrivacyCenterServiceHelper.
package kd.bos.servicehelper.privacy;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.FieldProp;

public class PrivacyCenterServiceHelper {
    private PrivacyCenterServiceHelper() {
    }

    /** Whether the field's values are stored encrypted. */
    public static boolean isEncryptField(IDataEntityProperty property) {
        return property instanceof FieldProp && ((FieldProp) property).isEncrypt();
    }
}
