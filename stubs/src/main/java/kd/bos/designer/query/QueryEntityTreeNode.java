// Stand-in for the host platform's class kd.bos.designer.query.QueryEntityTreeNode.
package kd.bos.designer.query;

import java.io.Serializable;
import java.util.List;

/** An entity of a query entity's join tree: its alias and number, parent and children. */
public class QueryEntityTreeNode implements Serializable {
    private static final long serialVersionUID = 1L;
    private String entityAlias;
    private String entityNumber;
    private transient QueryEntityTreeNode parent;
    private List<QueryEntityTreeNode> childList;

    public String getEntityAlias() {
        return entityAlias;
    }

    public void setEntityAlias(String entityAlias) {
        this.entityAlias = entityAlias;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public QueryEntityTreeNode getParent() {
        return parent;
    }

    public void setParent(QueryEntityTreeNode parent) {
        this.parent = parent;
    }

    public List<QueryEntityTreeNode> getChildList() {
        return childList;
    }

    public void setChildList(List<QueryEntityTreeNode> childList) {
        this.childList = childList;
    }
}
