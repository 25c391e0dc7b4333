/*
 * Drives a designer dialog for picking fields of a query entity that a basedata control
 * references. On creation it rebuilds the field tree from the referenced entity's runtime
 * metadata. It then checks the nodes named in the passed value and fills the ftargetprops grid
 * with their id and text, keeping the tree and the checked ids as JSON in the page cache. Removing
 * rows, by button or by double click on the grid, deletes them from the grid, unchecks them in the
 * tree and drops them from the cached ids. The OK button hands control to the inherited
 * returnData.
 */
package kd.bos.ext.hr.metadata.edit;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.dao.FormTemplateFactory;
import kd.bos.designer.dao.IFormTemplate;
import kd.bos.designer.property.RefPropsEdit;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.ext.hr.util.QueryEntityUtil;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.QueryEntity;
import kd.bos.metadata.entity.businessfield.IBasedataField;

public class QueryRefPropsEdit extends RefPropsEdit {
	private static final String F_TARGET_PROPS = "ftargetprops";
	private static final String FIELD_TREE = "FieldTree";
	private static final String CHECK_NODES = "checkNodes";
	private static final String FTNAME = "ftname";
	/**
	 * Page cache key for a JSON map of added nodes. This class only reads and trims it, and leaves
	 * it alone while it is blank.
	 */
	private static final String CURRENT_ADD_NODES = "addNodes";

	public void afterCreateNewData(EventObject e) {
		// The context parameter holds the serialized control being edited, possibly wrapped in an
		// outer list. When it is null or empty, the dialog loads nothing.
		List<Map<String, Object>> item = (List) this.getView().getFormShowParameter().getCustomParam("context");
		if (item != null && !item.isEmpty()) {
			Object ctrl = this.getCtrl(item);
			String entityId = "";
			// Only basedata controls yield a referenced entity id. For any other control the id
			// stays blank and the dialog stays empty.
			if (ctrl instanceof IBasedataField) {
				entityId = ((IBasedataField) ctrl).getBaseEntityId();
			}

			if (!StringUtils.isBlank(entityId)) {
				EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(entityId,
						MetaCategory.Entity);
				// A tree is built only when the referenced entity's root is a query entity. Any
				// other entity leaves the dialog empty.
				if (entityMetadata.getRootEntity() instanceof QueryEntity) {
					TreeNode root = QueryEntityUtil.buildBillTreeNodes(entityMetadata, true);
					TreeView tree = this.getView().getControl(FIELD_TREE);
					tree.addNode(root);
					Object value = this.getView().getFormShowParameter().getCustomParams().get("value");
					// A missing or blank value becomes an empty list, so no node is checked and
					// the grid ends up empty.
					if (value == null || StringUtils.isBlank(value)) {
						value = Lists.newArrayListWithExpectedSize(16);
					}

					List<Map<String, Object>> refProps = (List<Map<String, Object>>) value;
					List<String> checkNodeIds = Lists.newArrayListWithExpectedSize(16);
					List<TreeNode> checkNodes = Lists.newArrayListWithExpectedSize(16);

					for (Map<String, Object> refprop : refProps) {
						// Entries without a Name are skipped. The ids are kept in a separate list
						// so they can be cached.
						String nodeId = (String) refprop.get("Name");
						if (nodeId != null) {
							checkNodeIds.add(nodeId);
							checkNodes.add(root.getTreeNode(nodeId, 16));
						}
					}

					tree.checkNodes(checkNodes);
					this.getPageCache().put(FIELD_TREE, SerializationUtils.toJsonString(root));
					// delete later loads and trims these cached ids, so they have to be stored
					// here first.
					this.getPageCache().put(CHECK_NODES, SerializationUtils.toJsonString(checkNodeIds));
					IDataModel model = this.getModel();
					// The grid is cleared first so that it holds exactly the rows built from
					// refProps below.
					model.deleteEntryData(F_TARGET_PROPS);

					for (Map<String, Object> refProp : refProps) {
						String name = (String) refProp.get("Name");
						TreeNode node = root.getTreeNode(name, 16);
						// A Name that no longer resolves to a tree node gets no grid row, even
						// though its id was cached above.
						if (node != null) {
							int rowindex = model.createNewEntryRow(F_TARGET_PROPS);
							model.setValue(FTNAME, node.getId(), rowindex);
							model.setValue("ftdisplayname", node.getText(), rowindex);
						}
					}
				}
			}
		}
	}

	public void entryRowDoubleClick(RowClickEvent evt) {
		Control source = (Control) evt.getSource();
		// Only double clicks on the target grid remove rows. Double clicks elsewhere do nothing.
		if (F_TARGET_PROPS.equals(source.getKey())) {
			this.delete();
		}

	}

	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		if ("btnremove".equals(key)) {
			this.delete();
		} else if ("btnok".equals(key)) {
			this.returnData();
		}

	}

	private void delete() {
		AbstractGrid grid = this.getView().getControl(F_TARGET_PROPS);
		// Removal acts on the grid's selected rows. With none selected, a tip is shown and nothing
		// changes.
		int[] rows = grid.getEntryState().getSelectedRows();
		if (rows != null && rows.length != 0) {
			IDataModel model = this.getModel();
			List<String> nodeIds = new ArrayList<>();

			for (int row : rows) {
				// A negative row index adds no node id to uncheck.
				if (row >= 0) {
					nodeIds.add((String) model.getValue(FTNAME, row));
				}
			}

			model.deleteEntryRows(F_TARGET_PROPS, rows);
			TreeView tree = this.getView().getControl(FIELD_TREE);
			tree.uncheckNodes(nodeIds);
			List<String> checkNodes = SerializationUtils.fromJsonString(this.getPageCache().get(CHECK_NODES),
					List.class);
			// The cached id list is read, trimmed and written back, so it matches the tree after
			// the uncheck.
			checkNodes.removeAll(nodeIds);
			this.getPageCache().put(CHECK_NODES, SerializationUtils.toJsonString(checkNodes));
			String addNodeStr = this.getPageCache().get(CURRENT_ADD_NODES);
			// The added-node map is only trimmed when something has stored it. While it is blank,
			// it is left untouched.
			if (StringUtils.isNotBlank(addNodeStr)) {
				Map<String, String> addNodes = SerializationUtils.fromJsonString(addNodeStr, Map.class);

				for (String nodeId : nodeIds) {
					addNodes.remove(nodeId);
				}

				this.getPageCache().put(CURRENT_ADD_NODES, SerializationUtils.toJsonString(addNodes));
			}
		} else {
			this.getView().showTipNotification(ResManager.loadKDString("请选择要移除的行。", "RefPropsEdit_0",
					"bos-designer-plugin", new Object[0]));
		}

	}

	private String getModelType() {
		String modelType = (String) this.getView().getFormShowParameter().getCustomParams().get("modelType");
		if (StringUtils.isBlank(modelType)) {
			// Without a modelType parameter, the control is deserialized with the QueryListModel
			// template.
			modelType = "QueryListModel";
		}

		return modelType;
	}

	private Object getCtrl(List<Map<String, Object>> item) {
		List fldlist;
		// If the first element is itself a list, the control map is that list's first entry.
		// Otherwise it is the context list's first entry. Example: [[{...}]] and [{...}] both
		// yield the same map.
		if (item.get(0) instanceof List) {
			fldlist = (List) item.get(0);
		} else {
			fldlist = item;
		}

		IFormTemplate template = FormTemplateFactory.createTemplate(this.getModelType());
		return template.deserializeFromMap((Map) fldlist.get(0), null);
	}
}
