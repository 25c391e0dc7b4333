// Stand-in for the host platform's class kd.bos.metadata.AbstractElement.
package kd.bos.metadata;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class AbstractElement implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String key;
    private LocaleString name;
    /** Errors and warnings the element reported while the designer built it, each {level, property, message}. */
    private final transient java.util.List<Object[]> buildErrors = new java.util.ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    /** Reports a build problem of this element (level 2: error, 1: warning) on one of its properties. */
    protected void addBuildError(int level, String propertyName, String message) {
        buildErrors.add(new Object[]{level, propertyName, message});
    }

    /** The build problems reported, in order, each {level, property, message}. */
    public java.util.List<Object[]> getBuildErrors() {
        return buildErrors;
    }
}
