// Stand-in for the host platform's class kd.bos.form.ICloseCallBack.
package kd.bos.form;

import kd.bos.form.events.ClosedCallBackEvent;

public interface ICloseCallBack {
    void closedCallBack(ClosedCallBackEvent e);
}
