// Stand-in for the host platform's class kd.bos.metadata.treebuilder.EntityFieldTreeBuildOption.
package kd.bos.metadata.treebuilder;

/** Which designer entity items a field tree shows. */
public class EntityFieldTreeBuildOption {
    private boolean onlyBillHead;
    private boolean includePKField;
    private boolean outTextWithKey;
    private boolean includeBDRefProp = true;
    private boolean includeChildEntity = true;

    public boolean isOnlyBillHead() {
        return onlyBillHead;
    }

    public void setOnlyBillHead(boolean onlyBillHead) {
        this.onlyBillHead = onlyBillHead;
    }

    public void setIncludePKField(boolean includePKField) {
        this.includePKField = includePKField;
    }

    public void setOutTextWithKey(boolean outTextWithKey) {
        this.outTextWithKey = outTextWithKey;
    }

    public void setIncludeBDRefProp(boolean includeBDRefProp) {
        this.includeBDRefProp = includeBDRefProp;
    }

    public boolean isIncludeChildEntity() {
        return includeChildEntity;
    }

    public void setIncludeChildEntity(boolean includeChildEntity) {
        this.includeChildEntity = includeChildEntity;
    }
}
