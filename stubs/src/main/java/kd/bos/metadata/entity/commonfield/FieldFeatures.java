// Stand-in for the host platform's class kd.bos.metadata.entity.commonfield.FieldFeatures.
package kd.bos.metadata.entity.commonfield;

import java.io.Serializable;

/** The features a field allows. */
public class FieldFeatures implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean importable = true;

    public boolean isImportable() {
        return importable;
    }

    public void setImportable(boolean importable) {
        this.importable = importable;
    }

    /** The features as bit flags (1: importable). */
    public long getValue() {
        return importable ? 1L : 0L;
    }
}
