// Stand-in for the host platform's class kd.bos.form.field.events.BasedataFuzzySearchListener.
package kd.bos.form.field.events;

public interface BasedataFuzzySearchListener {
    void handleData(BasedataFuzzySearchEvent evt);
}
