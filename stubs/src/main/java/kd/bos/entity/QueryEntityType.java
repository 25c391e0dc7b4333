// Stand-in for the host platform's class kd.bos.entity.QueryEntityType.
package kd.bos.entity;

/** A query entity over a main entity. */
public class QueryEntityType extends MainEntityType {
    private MainEntityType mainEntityType;

    public QueryEntityType() {
    }

    public QueryEntityType(String name) {
        super(name);
    }

    public MainEntityType getMainEntityType() {
        return mainEntityType;
    }

    public void setMainEntityType(MainEntityType mainEntityType) {
        this.mainEntityType = mainEntityType;
    }
}
