// Stand-in for the host platform's class kd.bos.form.events.ClosedCallBackEvent.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormController;

public class ClosedCallBackEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final String actionId;
    private final Object returnData;

    public ClosedCallBackEvent(IFormView view, String actionId, Object returnData) {
        super(view);
        this.actionId = actionId;
        this.returnData = returnData;
    }

    /** An event whose source is the controller of the view the callback returns to. */
    public ClosedCallBackEvent(Object source, String actionId, Object returnData) {
        super(source);
        this.actionId = actionId;
        this.returnData = returnData;
    }

    public IFormView getView() {
        Object source = getSource();
        return source instanceof FormController ? ((FormController) source).getView() : (IFormView) source;
    }

    public String getActionId() {
        return actionId;
    }

    public Object getReturnData() {
        return returnData;
    }
}
