// Stand-in for the host platform's class kd.bos.metadata.treebuilder.FieldTreeShowHelper.
package kd.bos.metadata.treebuilder;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/** Opens the field picker over a tree; the picked node id comes back to the close callback. */
public class FieldTreeShowHelper {
    /** The form the picker opens. */
    public static final String FORM_ID = "host_fieldtree";

    private FieldTreeShowHelper() {
    }

    public static void showSingleTreeNode(IFormView view, TreeNode root, CloseCallBack closeCallBack) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FORM_ID);
        parameter.setCustomParam("treenode", SerializationUtils.toJsonString(root));
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }
}
