// Stand-in for the host platform's class kd.bos.bill.IBillView.
package kd.bos.bill;

import kd.bos.form.IFormView;

/** The view of a bill form. */
public interface IBillView extends IFormView {
}
