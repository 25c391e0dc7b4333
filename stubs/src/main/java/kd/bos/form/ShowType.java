// Stand-in for the host platform's class kd.bos.form.ShowType.
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage, NewWindow, InContainer, Floating, NonModal, InCurrentForm
}
