// Stand-in for the host platform's class kd.bos.base.AbstractBasePlugIn.
package kd.bos.base;

import kd.bos.bill.AbstractBillPlugIn;

public class AbstractBasePlugIn extends AbstractBillPlugIn {
}
