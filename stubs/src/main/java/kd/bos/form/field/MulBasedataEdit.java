// Stand-in for the host platform's class kd.bos.form.field.MulBasedataEdit.
package kd.bos.form.field;

import java.util.List;

import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/** The editor of a multi-select base data field: the list picks several rows, all become the value. */
public class MulBasedataEdit extends BasedataEdit {
    @Override
    protected ListShowParameter createAndSetListShowParameter(String sourceMethod) {
        ListShowParameter parameter = super.createAndSetListShowParameter(sourceMethod);
        if (parameter != null) {
            parameter.setMultiSelect(true);
        }
        return parameter;
    }

    /** Sets the field to the records with these primary keys (an array, or one key) that pass the filters. */
    @Override
    protected void setItemValueByID(Object pk, int index, List<QFilter> baseQFilters) {
        super.setItemValueByID(pk instanceof Object[] ? pk : new Object[]{pk}, index, baseQFilters);
    }
}
