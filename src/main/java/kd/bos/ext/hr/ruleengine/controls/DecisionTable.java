/*
 * A decision-table control whose value is the JSON of a DecisionTableInfo holding a head and a
 * body. The head and body are also kept as separate string properties. Setting either one rewrites
 * the combined JSON, while setValue splits a combined JSON back into both. bindData sends the
 * head, body and page state to the client once. The row methods send add, insert and delete
 * commands under the control key.
 */
package kd.bos.ext.hr.ruleengine.controls;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.hr.ruleengine.infos.DecisionTableInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.BindingContext;
import kd.bos.script.annotations.KSObject;

@KSObject()
@DataEntityTypeAttribute(name = "kd.bos.ext.hr.ruleengine.controls.DecisionTable")
public class DecisionTable extends RuleControl {

    private String tableHead;
    
    private String tableBody;
    
    @Override
    public RuleValidateInfo validate() {
        // The body's messages are appended to the head's result, so one info object carries both
        // sets of messages, head first.
        RuleValidateInfo info = RuleValidateUtil.validDecisionTableHead(this.getTableHead());
        RuleValidateInfo bodyInfo = RuleValidateUtil.validDecisionTableBody(this.getTableBody());
        info.addMsgs(bodyInfo.getMsgList());
        return info;
    }

    @Override
    public void bindData(BindingContext bindingContext) {
        Map<String, Object> data = Maps.newHashMapWithExpectedSize(16);
        // Sent as the string "true" here, not a Boolean.
        data.put(INITING, "true");
        data.put(DECISION_TABLE_HEAD, this.getTableHead());
        data.put(DECISION_TABLE_BODY, this.getTableBody());
        OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
        String pageStatus = this.getView().getPageCache().get("pageStatus");
        // A page-cache status of "view" forces view state whatever the form's own status is.
        if ("view".equals(pageStatus)) {
            data.put(PAGE_STATE, PAGE_STATE_VIEW);
        } else {
            // ADDNEW maps to "NEW" and other statuses to their enum name; lower-cased, EDIT
            // becomes "edit", and if the lock value contains it the table is shown in view state.
            String pageState = operationStatus == OperationStatus.ADDNEW ? "NEW" : operationStatus.name();
    
            if (this.getLock() != null && this.getLock().contains(pageState.toLowerCase())) {
                data.put(PAGE_STATE, PAGE_STATE_VIEW);
            }
        }
        updateControlDataOnInit(data);
        this.setInited(Boolean.TRUE);
    }

    public String getTableHead() {
        return get(this.tableHead);
    }

    public void setTableHead(String tableHead) {
        this.tableHead = tableHead;
        this.set(tableHead);
        // The existing combined JSON is parsed, or a fresh info is used when it is empty, so only
        // the head is replaced and the body is kept.
        DecisionTableInfo info = StringUtils.isNotEmpty(this.getValue()) ? SerializationUtils.fromJsonString(this.getValue(), DecisionTableInfo.class) : new DecisionTableInfo();
        info.setTableHeadString(tableHead);
        // Uses super.setValue because this class's setValue would split the JSON again and call
        // setTableHead again.
        super.setValue(SerializationUtils.toJsonString(info));
    }
    
    public void setTableHeadAndUpdateControl(String tableHead) {
        this.setTableHead(tableHead);
        // Local state is updated first, then only the head is pushed to the client.
        this.updateControlData(DECISION_TABLE_HEAD, tableHead);
    }
    
    public String getTableBody() {
        return get(this.tableBody);
    }
    
    public void setTableBody(String tableBody) {
        this.tableBody = tableBody;
        this.set(tableBody);
        DecisionTableInfo info = StringUtils.isNotEmpty(this.getValue()) ? SerializationUtils.fromJsonString(this.getValue(), DecisionTableInfo.class) : new DecisionTableInfo();
        info.setTableBodyString(tableBody);
        super.setValue(SerializationUtils.toJsonString(info));
    }

    public void setTableBodyAndUpdateControl(String tableBody) {
        this.setTableBody(tableBody);
        this.updateControlData(DECISION_TABLE_BODY, tableBody);
    }

    public void setValue(String value) {
        super.setValue(value);
        // super.setValue runs first, so the head and body setters then read and rewrite this new
        // combined JSON.
        if (StringUtils.isNotEmpty(value)) {
            DecisionTableInfo info = SerializationUtils.fromJsonString(value, DecisionTableInfo.class);
            // Head and body are re-serialized from the parsed info, and each setter rewrites the
            // combined value in turn.
            this.setTableHead(SerializationUtils.toJsonString(info.getTableHead()));
            this.setTableBody(SerializationUtils.toJsonString(info.getTableBody()));
        } else {
            // An empty value resets the head to "" and the body to an empty JSON array.
            this.setTableHead("");
            this.setTableBody("[]");
        }
    }

    public void addRow(int number) {
        // Counts below 1 become 1, so 0 or -3 adds one row.
        if (number < 1) {
            number = 1;
        }
    
        Map<String, Object> data = Maps.newHashMapWithExpectedSize(2);
        data.put("addRow", Boolean.TRUE);
        data.put("number", number);
        this.updateControlData(key, data);
    }

    public void insertRow(int index) {
        // Index 0 sends nothing; any other value, negative ones included, is sent as "priority".
        if (index == 0) {
            return;
        }
    
        Map<String, Object> data = Maps.newHashMapWithExpectedSize(2);
        data.put("insertRow", Boolean.TRUE);
        data.put("priority", index);
        this.updateControlData(key, data);
    }

    public void deleteRow(int[] index) {
        // A null or empty index array sends nothing.
        if (null == index || index.length == 0) {
            return;
        }
    
        Map<String, Object> data = Maps.newHashMapWithExpectedSize(2);
        data.put("deleteRow", Boolean.TRUE);
        data.put("priority", index);
        this.updateControlData(key, data);
    }

}
