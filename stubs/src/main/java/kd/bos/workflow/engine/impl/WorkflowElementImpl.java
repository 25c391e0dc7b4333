// Stand-in for the host platform's class kd.bos.workflow.engine.impl.WorkflowElementImpl.
package kd.bos.workflow.engine.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.workflow.api.WorkflowElement;

/** A workflow node given by its id and its property values. */
public class WorkflowElementImpl implements WorkflowElement {
    private final String id;
    private final Map<String, Object> properties = new HashMap<>();

    public WorkflowElementImpl(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getPropertyValue(String name) {
        return (T) properties.get(name);
    }

    public void setPropertyValue(String name, Object value) {
        properties.put(name, value);
    }
}
