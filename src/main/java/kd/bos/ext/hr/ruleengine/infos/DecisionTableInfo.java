/*
 * Holds a decision table as a head and a list of body rows, and can fill either part from JSON
 * text through SerializationUtils. After setTableBodyString the body is never null. The head
 * starts null and returns to null on empty input, so readers must check it.
 */
package kd.bos.ext.hr.ruleengine.infos;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;

/**
 * 决策表：表头和表体（每行一条规则）
 */
public class DecisionTableInfo {
    /**
     * No initial value, unlike tableBody.
     */
    private DecisionTableHeadInfo tableHead;
    private List<DecisionTableBodyInfo> tableBody = new ArrayList<>();

    public DecisionTableHeadInfo getTableHead() {
        return tableHead;
    }

    public void setTableHead(DecisionTableHeadInfo tableHead) {
        this.tableHead = tableHead;
    }

    public List<DecisionTableBodyInfo> getTableBody() {
        return tableBody;
    }

    public void setTableBody(List<DecisionTableBodyInfo> tableBody) {
        this.tableBody = tableBody;
    }

    /**
     * Sets the head from its JSON; empty text clears it.
     */
    public void setTableHeadString(String tableHead) {
        this.tableHead = StringUtils.isEmpty(tableHead) ? null
                : SerializationUtils.fromJsonString(tableHead, DecisionTableHeadInfo.class);
    }

    /**
     * Sets the body from its JSON array; empty text gives an empty body.
     */
    public void setTableBodyString(String tableBody) {
        // Empty text and a null parse result both end in a fresh empty list; for example, "" gives
        // [].
        List<DecisionTableBodyInfo> body = StringUtils.isEmpty(tableBody) ? null
                : SerializationUtils.fromJsonStringToList(tableBody, DecisionTableBodyInfo.class);
        this.tableBody = body == null ? new ArrayList<>() : body;
    }
}
