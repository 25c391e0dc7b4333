// Stand-in for the host platform's class kd.bos.bill.MobileFormPosition.
package kd.bos.bill;

/** Where a mobile form opens. */
public enum MobileFormPosition {
    Bottom, Center, Top, Left, Right
}
