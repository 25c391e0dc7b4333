// Stand-in for the host platform's class kd.bos.form.FormConfig.
package kd.bos.form;

import java.io.Serializable;

public class FormConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    private String entityTypeId;

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public void setEntityTypeId(String entityTypeId) {
        this.entityTypeId = entityTypeId;
    }
}
