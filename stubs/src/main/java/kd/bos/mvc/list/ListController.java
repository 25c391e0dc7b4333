// Stand-in for the host platform's class kd.bos.mvc.list.ListController.
package kd.bos.mvc.list;

import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormController;

/** The controller of a list view. */
public class ListController extends FormController {
    public ListController(IFormView view) {
        super(view);
    }
}
