// Stand-in for the host platform's class kd.bos.designer.PropertyEditHelper.
package kd.bos.designer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.control.FormDesigner;

/**
 * What a property editor opened from the form designer reads: the edited value (a custom
 * parameter of its show parameter), the designer's view (its parent view) and the designed
 * form's items and entity items (held by the designer view's "formdesigner" control).
 */
public class PropertyEditHelper {
    private static final String DESIGNER_KEY = "formdesigner";

    public Object getParamValue(IFormView view, String key) {
        return view.getFormShowParameter().getCustomParam(key);
    }

    public IFormView getDesignFormView(IFormView view) {
        return view.getParentView();
    }

    public List<Map<String, Object>> getFormMeta(IFormView view) {
        FormDesigner designer = designer(view);
        return designer == null ? null : new ArrayList<>(designer.getFormMeta());
    }

    public List<Map<String, Object>> getEntityMeta(IFormView view) {
        FormDesigner designer = designer(view);
        return designer == null ? null : new ArrayList<>(designer.getEntityMeta());
    }

    private FormDesigner designer(IFormView view) {
        IFormView designView = getDesignFormView(view);
        return designView == null ? null : designView.getControl(DESIGNER_KEY);
    }
}
