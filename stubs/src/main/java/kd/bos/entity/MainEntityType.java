// Stand-in for the host platform's class kd.bos.entity.MainEntityType.
package kd.bos.entity;

public class MainEntityType extends EntityType {
    private String appId;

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
}
