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
}
