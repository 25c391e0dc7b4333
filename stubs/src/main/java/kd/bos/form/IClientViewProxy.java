// Stand-in for the host platform's class kd.bos.form.IClientViewProxy.
package kd.bos.form;

public interface IClientViewProxy {
    void setEntryProperty(String key, String property, Object value);

    void setFieldProperty(String key, String property, Object value);

    void invokeControlMethod(String key, String methodName, Object... args);

    void addAction(String actionName, Object param);

    /** The meta state kept on the client for a key (property name to value); null if none was set. */
    java.util.Map<String, Object> getControlMetaState(String key);

    void setControlMetaState(String key, String propertyName, Object value);
}
