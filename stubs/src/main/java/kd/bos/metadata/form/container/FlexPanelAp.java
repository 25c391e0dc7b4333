// Stand-in for the host platform's class kd.bos.metadata.form.container.FlexPanelAp.
package kd.bos.metadata.form.container;

import kd.bos.form.container.Container;

/** Designer metadata of a flex panel. */
public class FlexPanelAp extends ContainerAp<Container> {
    private static final long serialVersionUID = 1L;

    @Override
    protected Container createRuntimeControl() {
        return new Container();
    }
}
