// Stand-in for the host platform's class kd.bos.bill.OperationStatus.
package kd.bos.bill;

/** The status a form is opened in. */
public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
