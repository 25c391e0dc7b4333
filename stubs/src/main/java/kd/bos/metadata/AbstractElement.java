// Stand-in for the host platform's class kd.bos.metadata.AbstractElement.
package kd.bos.metadata;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class AbstractElement implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String key;
    private LocaleString name;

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
}
