// Stand-in for the host platform's class kd.bos.form.BindingContext.
package kd.bos.form;

public class BindingContext {
    private final Object dataEntity;
    private final int rowIndex;

    public BindingContext(Object dataEntity) {
        this(dataEntity, 0);
    }

    public BindingContext(Object dataEntity, int rowIndex) {
        this.dataEntity = dataEntity;
        this.rowIndex = rowIndex;
    }

    public Object getDataEntity() {
        return dataEntity;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
