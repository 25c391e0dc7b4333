// Stand-in for the host platform's class kd.bos.bill.AbstractBillPlugIn.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractBillPlugIn extends AbstractFormPlugin {
}
