// Stand-in for the host platform's class kd.bos.metadata.form.control.IFrameAp.
package kd.bos.metadata.form.control;

import kd.bos.form.control.IFrame;
import kd.bos.metadata.form.ControlAp;

public class IFrameAp extends ControlAp<IFrame> {
    private static final long serialVersionUID = 1L;

    @Override
    protected IFrame createRuntimeControl() {
        return new IFrame();
    }
}
