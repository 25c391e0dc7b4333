// Stand-in for the host platform's class kd.bos.form.FormMetadataCache.
package kd.bos.form;

import kd.bos.exception.KDException;
import kd.bos.standin.Host;

/** Serves the form configs a run registered in Host. */
public class FormMetadataCache {
    private FormMetadataCache() {
    }

    public static FormConfig getFormConfig(String formId) {
        FormConfig config = Host.formConfig(formId);
        if (config == null) {
            throw new KDException("Form " + formId + " has no metadata.");
        }
        return config;
    }

    /** The list form config of an entity (registered in Host); null when the entity has no list. */
    public static FormConfig getListFormConfig(String entityNumber) {
        return Host.listFormConfig(entityNumber);
    }

    /** The mobile list form config of an entity; the stand-in serves the list form config. */
    public static FormConfig getMobListFormConfig(String entityNumber) {
        return Host.listFormConfig(entityNumber);
    }
}
