// Stand-in for the host platform's class kd.bos.entity.mulentities.QuerySelectField.
package kd.bos.entity.mulentities;

import java.io.Serializable;

/** A field a query entity selects: its alias ("name", "bd_org.name") and display name. */
public class QuerySelectField implements Serializable {
    private static final long serialVersionUID = 1L;
    private String alias;
    private String displayName;

    public QuerySelectField() {
    }

    public QuerySelectField(String alias, String displayName) {
        this.alias = alias;
        this.displayName = displayName;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
