// Stand-in for the host platform's class kd.bos.form.control.TreeView.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.tree.TreeNode;

/** A tree control; it records the nodes added and the ids checked. */
public class TreeView extends Control {
    private final List<TreeNode> nodes = new ArrayList<>();
    private final Set<String> checkedNodeIds = new LinkedHashSet<>();

    public void addNode(TreeNode node) {
        nodes.add(node);
    }

    public void checkNodes(List<TreeNode> checkNodes) {
        for (TreeNode node : checkNodes) {
            if (node != null) {
                checkedNodeIds.add(node.getId());
            }
        }
    }

    public void uncheckNodes(List<String> nodeIds) {
        checkedNodeIds.removeAll(nodeIds);
    }

    public List<TreeNode> getNodes() {
        return nodes;
    }

    public Set<String> getCheckedNodeIds() {
        return checkedNodeIds;
    }
}
