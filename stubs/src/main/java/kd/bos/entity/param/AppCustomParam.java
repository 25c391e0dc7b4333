// Stand-in for the host platform's class kd.bos.entity.param.AppCustomParam.
package kd.bos.entity.param;

import java.io.Serializable;
import java.util.Set;

/** Which custom parameters of an application to read. */
public class AppCustomParam implements Serializable {
    private static final long serialVersionUID = 1L;
    private String appId;
    private Set<String> searchKeySet;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Set<String> getSearchKeySet() {
        return searchKeySet;
    }

    public void setSearchKeySet(Set<String> searchKeySet) {
        this.searchKeySet = searchKeySet;
    }
}
