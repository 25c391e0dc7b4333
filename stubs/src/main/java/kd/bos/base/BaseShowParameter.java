// Stand-in for the host platform's class kd.bos.base.BaseShowParameter.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {
    private static final long serialVersionUID = 1L;
}
