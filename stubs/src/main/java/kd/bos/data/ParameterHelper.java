// Stand-in for the host platform's class kd.bos.data.ParameterHelper.
package kd.bos.data;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.param.BillParam;
import kd.bos.entity.param.FuzzySearch;
import kd.bos.entity.param.ShowColumn;
import kd.bos.standin.Host;

/** Reads entity parameters and edits type-ahead settings. */
public class ParameterHelper {
    private ParameterHelper() {
    }

    /**
     * The entity's parameters; its type-ahead setting is the FuzzySearch registered in Host under
     * "fuzzySearch", as a fresh copy.
     */
    public static BillParam getBillParam(String entityNumber) {
        BillParam param = new BillParam();
        Map<String, Object> values = Host.billParams(entityNumber);
        Object fuzzySearch = values.get("fuzzySearch");
        if (fuzzySearch instanceof FuzzySearch) {
            param.setFuzzySearch(SerializationUtils.fromJsonString(SerializationUtils.toJsonString(fuzzySearch),
                    FuzzySearch.class));
        }
        return param;
    }

    /** Appends a column; a visible column is also searched. */
    public static void addItem(FuzzySearch setting, String fieldId, String caption, float width, boolean visible) {
        setting.getComboListFields().add(new ShowColumn(fieldId, caption, width, visible));
        if (visible && !setting.getSearchFields().contains(fieldId)) {
            setting.getSearchFields().add(fieldId);
        }
    }

    /** Adds a column at index (appended when negative); searched only when searchIndex is positive. */
    public static void addItem(FuzzySearch setting, String fieldId, String caption, float width, int index,
            int searchIndex, boolean visible) {
        ShowColumn column = new ShowColumn(fieldId, caption, width, visible);
        if (index < 0 || index > setting.getComboListFields().size()) {
            setting.getComboListFields().add(column);
        } else {
            setting.getComboListFields().add(index, column);
        }
        if (searchIndex > 0 && !setting.getSearchFields().contains(fieldId)) {
            setting.getSearchFields().add(Math.min(searchIndex - 1, setting.getSearchFields().size()), fieldId);
        }
    }
}
