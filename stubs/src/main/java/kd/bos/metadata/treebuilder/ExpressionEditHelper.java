// Stand-in for the host platform's class kd.bos.metadata.treebuilder.ExpressionEditHelper.
package kd.bos.metadata.treebuilder;

import kd.bos.entity.tree.TreeNode;

/** Turns expressions into the captions users read. */
public class ExpressionEditHelper {
    private ExpressionEditHelper() {
    }

    /** A field key's caption: the text of its node in the tree; the key itself when none. */
    public static String tranExpr(TreeNode root, String expr) {
        TreeNode node = root == null ? null : root.getTreeNode(expr, 10);
        return node == null ? expr : node.getText();
    }
}
