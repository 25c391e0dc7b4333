// Stand-in for the host platform's class kd.bos.workflow.bpmn.model.CustomParam.
package kd.bos.workflow.bpmn.model;

import java.io.Serializable;

/** A custom parameter of a node; a built-in one carries the activity id. */
public class CustomParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private boolean builtIn;

    public CustomParam() {
    }

    public CustomParam(String id, boolean builtIn) {
        this.id = id;
        this.builtIn = builtIn;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isBuiltIn() {
        return builtIn;
    }

    public void setBuiltIn(boolean builtIn) {
        this.builtIn = builtIn;
    }
}
