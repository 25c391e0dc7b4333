// Stand-in for the host platform's class kd.bos.form.IMobileView.
package kd.bos.form;

/** A view shown on a mobile client. */
public interface IMobileView extends IFormView {
}
