// Stand-in for the host platform's class kd.bos.metadata.treebuilder.FilterEditHelper.
package kd.bos.metadata.treebuilder;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/** Opens the filter editor and describes filter conditions. */
public class FilterEditHelper {
    /** The form the filter editor opens. */
    public static final String FORM_ID = "host_filtercondition";

    private FilterEditHelper() {
    }

    /** Opens the filter editor on the entity with the condition; the edited JSON comes back to the callback. */
    public static void showFilterConditionEdit(IFormView view, String entityNumber, FilterFieldBuildOption option,
            FilterCondition filterCondition, CloseCallBack closeCallBack) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FORM_ID);
        parameter.setCustomParam("entityNumber", entityNumber);
        parameter.setCustomParam("filter",
                filterCondition == null ? null : SerializationUtils.toJsonString(filterCondition));
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }

    /**
     * The condition as text: per row the field's caption (display name, else its name), the
     * compare operator and the values, rows joined by "and"/"or".
     */
    public static String tranCondition(MainEntityType type, FilterCondition filterCondition) {
        StringBuilder sb = new StringBuilder();
        for (SimpleFilterRow row : filterCondition.getFilterRow()) {
            if (sb.length() > 0) {
                sb.append("1".equals(row.getLogic()) || "or".equalsIgnoreCase(row.getLogic()) ? " or " : " and ");
            }
            IDataEntityProperty p = type == null ? null : type.findProperty(row.getFieldName());
            String caption = p == null || p.getDisplayName() == null ? row.getFieldName() : p.getDisplayName().toString();
            List<String> values = new ArrayList<>();
            for (FilterValue v : row.getValue()) {
                values.add(String.valueOf(v.getValue()));
            }
            sb.append(caption).append(' ').append(row.getCompareType()).append(' ').append(String.join(",", values));
        }
        return sb.toString();
    }
}
