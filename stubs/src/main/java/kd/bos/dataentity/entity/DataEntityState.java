// Stand-in for the host platform's class kd.bos.dataentity.entity.DataEntityState.
package kd.bos.dataentity.entity;

import java.io.Serializable;

/** The state of a data record: whether it was loaded from the database. */
public class DataEntityState implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean fromDatabase;

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }
}
