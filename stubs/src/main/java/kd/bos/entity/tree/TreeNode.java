// Stand-in for the host platform's class kd.bos.entity.tree.TreeNode.
package kd.bos.entity.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A node of a tree shown to the user: id, parent id, text and children. */
public class TreeNode implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String parentid;
    private String text;
    private List<TreeNode> children;

    public TreeNode() {
    }

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public void addChild(TreeNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    /** The node with this id: this node or a descendant at most deep levels down; null if none. */
    public TreeNode getTreeNode(String id, int deep) {
        if (id != null && id.equals(this.id)) {
            return this;
        }
        if (deep <= 0 || children == null) {
            return null;
        }
        for (TreeNode child : children) {
            TreeNode found = child.getTreeNode(id, deep - 1);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private boolean isOpened;

    /** Whether the node shows opened. */
    public boolean isIsOpened() {
        return isOpened;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    public void addChildren(List<TreeNode> nodes) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.addAll(nodes);
    }
}
