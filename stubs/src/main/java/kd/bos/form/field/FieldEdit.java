// Stand-in for the host platform's class kd.bos.form.field.FieldEdit.
package kd.bos.form.field;

import kd.bos.form.control.Control;

/** The editor control of a field. */
public class FieldEdit extends Control {
}
