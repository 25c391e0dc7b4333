// Stand-in for the host platform's class kd.bos.entity.datamodel.events.ModelEventProxy.
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Passes a data model's events to the model's listeners (the form's plug-ins). */
public class ModelEventProxy {
    private final List<Consumer<BeforeSetItemValueEventArgs>> beforeSetItemValueListeners = new ArrayList<>();

    public void addBeforeSetItemValueListener(Consumer<BeforeSetItemValueEventArgs> listener) {
        beforeSetItemValueListeners.add(listener);
    }

    /** Before a base data field is set by number or name: each listener may change the lookup. */
    public void fireBeforeSetItemValueByNumber(BeforeSetItemValueEventArgs e) {
        for (Consumer<BeforeSetItemValueEventArgs> listener : beforeSetItemValueListeners) {
            listener.accept(e);
        }
    }
}
