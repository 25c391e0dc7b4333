// Stand-in for the host platform's class kd.bos.entity.property.OrgProp.
package kd.bos.entity.property;

import kd.bos.entity.property.org.OrgViewSchemeProp;

/** A reference to an org, listed by org function and view scheme. */
public class OrgProp extends BasedataProp {
    private String orgFunc;
    private OrgViewSchemeProp orgViewScheme;

    public OrgProp() {
    }

    public OrgProp(String name, String baseEntityId) {
        super(name, baseEntityId);
    }

    public String getOrgFunc() {
        return orgFunc;
    }

    public void setOrgFunc(String orgFunc) {
        this.orgFunc = orgFunc;
    }

    public OrgViewSchemeProp getOrgViewScheme() {
        return orgViewScheme;
    }

    public void setOrgViewScheme(OrgViewSchemeProp orgViewScheme) {
        this.orgViewScheme = orgViewScheme;
    }
}
