// Stand-in for the host platform's class kd.bos.metadata.treebuilder.FormTreeBuilder.
package kd.bos.metadata.treebuilder;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;

/** Builds the field trees the designer shows. */
public class FormTreeBuilder {
    private FormTreeBuilder() {
    }

    /**
     * The entity as root (id: its name, text: its display name) with a node per property (id: the
     * property name, text: its display name, else its name); entries only when child entities are
     * included, the primary key only when the option includes it.
     */
    public static TreeNode buildDynamicPropertyTree(MainEntityType type, PropTreeBuildOption option) {
        TreeNode root = new TreeNode("", type.getName(), text(type.getDisplayName(), type.getName()));
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp && !option.isIncludeChildEntity()) {
                continue;
            }
            if (p == type.getPrimaryKey() && !option.isIncludePKField()) {
                continue;
            }
            root.addChild(new TreeNode(root.getId(), p.getName(), text(p.getDisplayName(), p.getName())));
        }
        return root;
    }

    /**
     * The first designer entity item (the main entity) as root (id: its Key, text: its Name), with
     * a node per item below it: only header items (no ParentId, or the main entity's Id) when the
     * option keeps to the bill head, entries ("_Type_" EntryEntity) only when child entities are
     * included.
     */
    public static TreeNode buildEntityFieldsTree(List<Map<String, Object>> items, EntityFieldTreeBuildOption option) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        Map<String, Object> main = items.get(0);
        TreeNode root = new TreeNode("", (String) main.get("Key"), String.valueOf(main.get("Name")));
        for (Map<String, Object> item : items.subList(1, items.size())) {
            boolean entry = "EntryEntity".equals(item.get("_Type_"));
            if (entry && !option.isIncludeChildEntity()) {
                continue;
            }
            Object parentId = item.get("ParentId");
            boolean onHead = parentId == null || "".equals(parentId) || parentId.equals(main.get("Id"));
            if (option.isOnlyBillHead() && !onHead) {
                continue;
            }
            root.addChild(new TreeNode(root.getId(), (String) item.get("Key"), String.valueOf(item.get("Name"))));
        }
        return root;
    }

    private static String text(Object displayName, String name) {
        return displayName == null || displayName.toString().isEmpty() ? name : displayName.toString();
    }
}
