// Stand-in for the host platform's class kd.bos.bill.BillOperationStatus.
package kd.bos.bill;

/** The status a bill is opened in. */
public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW, AUDIT, SUBMIT
}
