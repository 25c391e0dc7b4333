// Stand-in for the host platform's class kd.bos.entity.operate.DefaultEntityOperate.
package kd.bos.entity.operate;

import java.util.HashMap;
import java.util.Map;

/** An entity operation with the parameters the host gives it from the operation's metadata. */
public class DefaultEntityOperate {
    private Map<String, Object> parameter = new HashMap<>();

    public Map<String, Object> getParameter() {
        return parameter;
    }

    public void setParameter(Map<String, Object> parameter) {
        this.parameter = parameter;
    }

    public boolean needSelectData() {
        return false;
    }

    protected boolean needCheckDBDataVersion() {
        return true;
    }
}
