// Stand-in for the host platform's class kd.bos.entity.plugin.Plugin.
package kd.bos.entity.plugin;

import java.io.Serializable;

/** A plug-in registered in metadata, by class name. */
public class Plugin implements Serializable {
    private static final long serialVersionUID = 1L;
    private String className;
    private boolean enabled = true;

    public Plugin() {
    }

    public Plugin(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private int type;
    private String scriptNumber;
    private Integer rowKey;

    /** 0: a Java class, otherwise a script. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getScriptNumber() {
        return scriptNumber;
    }

    public void setScriptNumber(String scriptNumber) {
        this.scriptNumber = scriptNumber;
    }

    /** The plug-in's place in the order. */
    public Integer getRowKey() {
        return rowKey;
    }

    public void setRowKey(Integer rowKey) {
        this.rowKey = rowKey;
    }
}
