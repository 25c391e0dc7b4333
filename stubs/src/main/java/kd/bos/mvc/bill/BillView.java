// Stand-in for the host platform's class kd.bos.mvc.bill.BillView.
package kd.bos.mvc.bill;

import kd.bos.bill.IBillView;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

/** A bill form's view; it records like any form view. */
public class BillView extends FormView implements IBillView {
    public BillView(FormShowParameter formShowParameter) {
        super(formShowParameter);
    }
}
