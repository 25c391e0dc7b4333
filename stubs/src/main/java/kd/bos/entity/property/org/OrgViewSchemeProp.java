// Stand-in for the host platform's class kd.bos.entity.property.org.OrgViewSchemeProp.
package kd.bos.entity.property.org;

import java.io.Serializable;

/** The org view scheme an org property lists its orgs by. */
public class OrgViewSchemeProp implements Serializable {
    private static final long serialVersionUID = 1L;
    private String number;

    public OrgViewSchemeProp() {
    }

    public OrgViewSchemeProp(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
