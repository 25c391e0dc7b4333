// Stand-in for the host platform's class kd.bos.metadata.Plugin.
package kd.bos.metadata;

import java.io.Serializable;

/** A plug-in as the designer keeps it: class name or script, type, order and whether enabled. */
public class Plugin implements Serializable {
    private static final long serialVersionUID = 1L;
    private String className;
    private int type;
    private String scriptNumber;
    private int rowKey;
    private boolean enabled = true;

    public Plugin() {
    }

    public Plugin(String className, int rowKey) {
        this.className = className;
        this.rowKey = rowKey;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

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

    public int getRowKey() {
        return rowKey;
    }

    public void setRowKey(int rowKey) {
        this.rowKey = rowKey;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
