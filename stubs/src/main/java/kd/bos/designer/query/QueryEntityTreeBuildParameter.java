// Stand-in for the host platform's class kd.bos.designer.query.QueryEntityTreeBuildParameter.
package kd.bos.designer.query;

import java.util.List;

import kd.bos.entity.MainEntityType;

/** What a query entity's field tree is built from: the entity type and its join tree. */
public class QueryEntityTreeBuildParameter {
    private final MainEntityType mainType;
    private final List<QueryEntityTreeNode> queryEntityNodes;
    private boolean includePKField;
    private boolean dynamicText;

    public QueryEntityTreeBuildParameter(MainEntityType mainType, List<QueryEntityTreeNode> queryEntityNodes) {
        this.mainType = mainType;
        this.queryEntityNodes = queryEntityNodes;
    }

    public MainEntityType getMainType() {
        return mainType;
    }

    public List<QueryEntityTreeNode> getQueryEntityNodes() {
        return queryEntityNodes;
    }

    public boolean isIncludePKField() {
        return includePKField;
    }

    public void setIncludePKField(boolean includePKField) {
        this.includePKField = includePKField;
    }

    /** Whether field node ids are written as dynamic text ("{dept.name}"). */
    public boolean isDynamicText() {
        return dynamicText;
    }

    public void setDynamicText(boolean dynamicText) {
        this.dynamicText = dynamicText;
    }
}
