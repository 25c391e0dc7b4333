// Stand-in for the host platform's class kd.bos.form.control.Control.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

/** A control of a form; the host joins it to its view with setView. */
public class Control {
    protected String key;
    protected IFormView view;
    protected IClientViewProxy clientViewProxy;
    private final List<ClickListener> clickListeners = new ArrayList<>();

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

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /** What the host does when the client reports a click on this control. */
    public void click() {
        for (ClickListener listener : new ArrayList<>(clickListeners)) {
            listener.click(new EventObject(this));
        }
    }
}
