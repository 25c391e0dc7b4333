// Stand-in for the host platform's class kd.bos.mvc.form.ClientViewProxy.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.form.IClientViewProxy;

/** Records what the project sends to the client: each call as {method, arguments...}. */
public class ClientViewProxy implements IClientViewProxy {
    /**
     * Each call is recorded here and never sent to a client, unlike the platform's proxy, which
     * passes these calls on to the browser; getCalls returns the record.
     */
    private final List<Object[]> calls = new ArrayList<>();
    private final java.util.Map<String, java.util.Map<String, Object>> controlMetaStates = new java.util.HashMap<>();

    @Override
    public java.util.Map<String, Object> getControlMetaState(String key) {
        java.util.Map<String, Object> state = controlMetaStates.get(key);
        return state == null ? null : new java.util.HashMap<>(state);
    }

    @Override
    public void setControlMetaState(String key, String propertyName, Object value) {
        calls.add(new Object[]{"setControlMetaState", key, propertyName, value});
        controlMetaStates.computeIfAbsent(key, k -> new java.util.HashMap<>()).put(propertyName, value);
    }

    @Override
    public void setEntryProperty(String key, String property, Object value) {
        calls.add(new Object[]{"setEntryProperty", key, property, value});
    }

    @Override
    public void setFieldProperty(String key, String property, Object value) {
        calls.add(new Object[]{"setFieldProperty", key, property, value});
    }

    @Override
    public void invokeControlMethod(String key, String methodName, Object... args) {
        calls.add(new Object[]{"invokeControlMethod", key, methodName, args});
    }

    @Override
    public void addAction(String actionName, Object param) {
        calls.add(new Object[]{"addAction", actionName, param});
    }

    /** Every call so far, in order. */
    public List<Object[]> getCalls() {
        return calls;
    }

    /** The calls of one method, in order. */
    public List<Object[]> getCalls(String method) {
        return calls.stream().filter(c -> method.equals(c[0])).collect(Collectors.toList());
    }
}
