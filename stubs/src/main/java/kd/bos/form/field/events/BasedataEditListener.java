// Stand-in for the host platform's class kd.bos.form.field.events.BasedataEditListener.
package kd.bos.form.field.events;

public interface BasedataEditListener {
    default void afterBindingData(AfterBindingDataEvent evt) {
    }
}
