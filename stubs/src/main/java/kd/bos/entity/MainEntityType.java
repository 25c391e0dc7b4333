// Stand-in for the host platform's class kd.bos.entity.MainEntityType.
package kd.bos.entity;

public class MainEntityType extends EntityType {
    private String appId;
    private String mainOrg;

    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** The main organisation field's name. */
    public String getMainOrg() {
        return mainOrg;
    }

    public void setMainOrg(String mainOrg) {
        this.mainOrg = mainOrg;
    }
}
