// Stand-in for the host platform's class kd.bos.metadata.treebuilder.PropTreeBuildOption.
package kd.bos.metadata.treebuilder;

/** Which properties of a runtime entity type a property tree shows. */
public class PropTreeBuildOption {
    private boolean includePKField;
    private boolean onlyPhysicsField;
    private boolean testIncludeFiledNumber;
    private boolean includeBDRefProp = true;
    private boolean includeChildEntity = true;
    private String currentEntity;

    public boolean isIncludePKField() {
        return includePKField;
    }

    public void setIncludePKField(boolean includePKField) {
        this.includePKField = includePKField;
    }

    public void setOnlyPhysicsField(boolean onlyPhysicsField) {
        this.onlyPhysicsField = onlyPhysicsField;
    }

    public void setTestIncludeFiledNumber(boolean testIncludeFiledNumber) {
        this.testIncludeFiledNumber = testIncludeFiledNumber;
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

    public void setCurrentEntity(String currentEntity) {
        this.currentEntity = currentEntity;
    }
}
