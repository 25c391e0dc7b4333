// Stand-in for the host platform's class kd.bos.form.CloseCallBack.
package kd.bos.form;

import java.io.Serializable;

public class CloseCallBack implements Serializable {
    private static final long serialVersionUID = 1L;
    private String className;
    private String actionId;
    private transient Object plugin;

    public CloseCallBack() {
    }

    public CloseCallBack(String className, String actionId) {
        this.className = className;
        this.actionId = actionId;
    }

    public CloseCallBack(Object plugin, String actionId) {
        this.plugin = plugin;
        this.className = plugin.getClass().getName();
        this.actionId = actionId;
    }

    public String getClassName() {
        return className;
    }

    public String getActionId() {
        return actionId;
    }

    /** The plug-in or control the host calls back when the form closes. */
    public Object getPlugin() {
        return plugin;
    }

    private String controlKey;

    /** The key of the control (a field's editor) the host calls back. */
    public String getControlKey() {
        return controlKey;
    }

    public void setControlKey(String controlKey) {
        this.controlKey = controlKey;
    }
}
