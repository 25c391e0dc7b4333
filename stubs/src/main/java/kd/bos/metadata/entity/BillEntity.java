// Stand-in for the host platform's class kd.bos.metadata.entity.BillEntity.
package kd.bos.metadata.entity;

/** The main entity of a bill or base data. */
public class BillEntity extends MainEntity {
    private static final long serialVersionUID = 1L;
    private int pkType;

    /** The primary key's type: 0 text, otherwise a long. */
    public int getPkType() {
        return pkType;
    }

    public void setPkType(int pkType) {
        this.pkType = pkType;
    }
}
