// Stand-in for the host platform's class kd.bos.form.field.events.BaseDataCustomControllerEvent.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.list.ListShowParameter;

/** Given to base data controllers: the list parameter they add filters to. */
public class BaseDataCustomControllerEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final ListShowParameter listShowParameter;
    private final BasedataControllerSourceEnum sourceEnum;

    public BaseDataCustomControllerEvent(Object source, ListShowParameter listShowParameter,
            BasedataControllerSourceEnum sourceEnum) {
        super(source);
        this.listShowParameter = listShowParameter;
        this.sourceEnum = sourceEnum;
    }

    public ListShowParameter getListShowParameter() {
        return listShowParameter;
    }

    public BasedataControllerSourceEnum getSourceEnum() {
        return sourceEnum;
    }
}
