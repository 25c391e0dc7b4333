// Stand-in for the host platform's class kd.bos.entity.SelectedDisplayField.
package kd.bos.entity;

import java.io.Serializable;

/** Which field a mobile list shows for the picked rows. */
public class SelectedDisplayField implements Serializable {
    private static final long serialVersionUID = 1L;
    private String fieldKey;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }
}
