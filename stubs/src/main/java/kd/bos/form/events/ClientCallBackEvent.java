// Stand-in for the host platform's class kd.bos.form.events.ClientCallBackEvent.
package kd.bos.form.events;

import java.util.EventObject;

/** The client calling back a name that the form registered with addClientCallBack. */
public class ClientCallBackEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final String name;

    public ClientCallBackEvent(Object source, String name) {
        super(source);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
