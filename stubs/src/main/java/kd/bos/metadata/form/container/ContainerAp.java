// Stand-in for the host platform's class kd.bos.metadata.form.container.ContainerAp.
package kd.bos.metadata.form.container;

import kd.bos.form.container.Container;
import kd.bos.metadata.form.ControlAp;

/** Designer metadata of a container control. */
public class ContainerAp<T extends Container> extends ControlAp<T> {
    private static final long serialVersionUID = 1L;
}
