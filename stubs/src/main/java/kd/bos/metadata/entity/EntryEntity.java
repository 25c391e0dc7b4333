// Stand-in for the host platform's class kd.bos.metadata.entity.EntryEntity.
package kd.bos.metadata.entity;

/** An entry (child rows) of entity metadata, with its system column names. */
public class EntryEntity extends Entity {
    private static final long serialVersionUID = 1L;
    private String seqFieldName;
    private String entryPkFieldName;
    private String fkFieldName;

    /** The row sequence column. */
    public String getSeqFieldName() {
        return seqFieldName;
    }

    public void setSeqFieldName(String seqFieldName) {
        this.seqFieldName = seqFieldName;
    }

    /** The row primary key column. */
    public String getEntryPkFieldName() {
        return entryPkFieldName;
    }

    public void setEntryPkFieldName(String entryPkFieldName) {
        this.entryPkFieldName = entryPkFieldName;
    }

    /** The column holding the parent's key. */
    public String getFkFieldName() {
        return fkFieldName;
    }

    public void setFkFieldName(String fkFieldName) {
        this.fkFieldName = fkFieldName;
    }
}
