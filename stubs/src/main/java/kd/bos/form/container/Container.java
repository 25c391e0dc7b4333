// Stand-in for the host platform's class kd.bos.form.container.Container.
package kd.bos.form.container;

import kd.bos.form.control.Control;

/** A control that holds other controls (panels, tabs ...). */
public class Container extends Control {
}
