// Stand-in for the host platform's class kd.bos.form.control.Control.
package kd.bos.form.control;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;

/** A control of a form; the host joins it to its view with setView. */
public class Control {
    protected String key;
    protected IFormView view;
    protected IClientViewProxy clientViewProxy;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
        this.clientViewProxy = view == null ? null : view.getService(IClientViewProxy.class);
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public void bindData(BindingContext bindingContext) {
    }
}
