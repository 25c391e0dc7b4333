// Stand-in for the host platform's class kd.bos.form.ShowFormHelper.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

/** Builds the show parameters of common forms. */
public class ShowFormHelper {
    /** The form id of the host's lookup list. */
    public static final String LIST_F7_FORM_ID = "host_listf7";

    private ShowFormHelper() {
    }

    /** A lookup list of the entity, single or multiple select, opened modally. */
    public static ListShowParameter createShowListForm(String entityNumber, boolean isMultiSelect) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(LIST_F7_FORM_ID);
        parameter.setBillFormId(entityNumber);
        parameter.setLookUp(true);
        parameter.setMultiSelect(isMultiSelect);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }
}
