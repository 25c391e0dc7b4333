// Stand-in for the host platform's class kd.bos.form.field.events.BasedataControllerSourceEnum.
package kd.bos.form.field.events;

/** Where a base data controller is asked from: the F7 list or typed text. */
public enum BasedataControllerSourceEnum {
    F7, FUZZY
}
