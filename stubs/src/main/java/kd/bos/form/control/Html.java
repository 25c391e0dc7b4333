// Stand-in for the host platform's class kd.bos.form.control.Html.
package kd.bos.form.control;

public class Html extends Control {
}
