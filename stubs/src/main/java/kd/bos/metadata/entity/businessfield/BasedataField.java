// Stand-in for the host platform's class kd.bos.metadata.entity.businessfield.BasedataField.
package kd.bos.metadata.entity.businessfield;

import kd.bos.entity.property.BasedataProp;

public class BasedataField extends AbstractBasedataField<BasedataProp> {
    private static final long serialVersionUID = 1L;
}
