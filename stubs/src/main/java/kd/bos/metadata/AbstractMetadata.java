// Stand-in for the host platform's class kd.bos.metadata.AbstractMetadata.
package kd.bos.metadata;

import java.io.Serializable;

/** Metadata of a form or entity: id, number (key) and the master it extends, if any. */
public class AbstractMetadata implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String key;
    private String masterId;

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

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }
}
