// Stand-in for the host platform's class kd.bos.form.operate.DefaultDynamicFormOperate.
package kd.bos.form.operate;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;

/**
 * A form operation. The host sets its view and entity, then initializes it with the operation's
 * metadata: "key", "type", "name", "permission" and "parameter" (the operation parameter map).
 */
public class DefaultDynamicFormOperate {
    protected Long mainOrgId;
    private IFormView view;
    private String entityId;
    private String operateKey;
    private String type;
    private LocaleString operateName = new LocaleString();
    private String permissionItemId;
    private Map<String, Object> parameter;

    @SuppressWarnings("unchecked")
    public void initialize(Map<String, Object> opMeta) {
        operateKey = (String) opMeta.get("key");
        type = (String) opMeta.get("type");
        Object name = opMeta.get("name");
        operateName = name instanceof LocaleString ? (LocaleString) name : new LocaleString(name == null ? null : name.toString());
        permissionItemId = (String) opMeta.get("permission");
        if (opMeta.get("parameter") instanceof Map) {
            parameter = (Map<String, Object>) opMeta.get("parameter");
        }
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getOperateKey() {
        return operateKey;
    }

    /** The operation type, e.g. "export". */
    public String getType() {
        return type;
    }

    public LocaleString getOperateName() {
        return operateName;
    }

    public String getPermissionItemId() {
        return permissionItemId;
    }

    public String getRealPermissionEntityId() {
        return entityId;
    }

    /** The operation parameter map, null when the metadata has none; the map is live. */
    public Map<String, Object> getParameter() {
        return parameter;
    }

    public boolean needSelectData() {
        return false;
    }

    /**
     * This stub does not run anything. It always returns a new, empty OperationResult, which
     * leaves nothing for a caller to inspect. On the platform, invoking an operation carries out
     * that operation and returns its outcome.
     */
    public OperationResult invokeOperation() {
        return new OperationResult();
    }

    protected int checkRightInListForm(MainEntityType mainEntityType, OperationResult result) {
        return 1;
    }

    /** Checks the user's right on the permission item in an organisation; the stand-in grants it. */
    protected void doPermission(OperationResult result, String permissionItemId, Long orgId) {
    }

    protected void doPermission(OperationResult result, String permissionItemId, List<Long> orgIds) {
    }
}
