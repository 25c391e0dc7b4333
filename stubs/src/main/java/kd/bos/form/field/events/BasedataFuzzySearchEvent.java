// Stand-in for the host platform's class kd.bos.form.field.events.BasedataFuzzySearchEvent.
package kd.bos.form.field.events;

import java.util.EventObject;
import java.util.List;

/** Raised with a type-ahead's rows; listeners may replace them. */
public class BasedataFuzzySearchEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private transient List<Object> queryData;

    public BasedataFuzzySearchEvent(Object source, List<Object> queryData) {
        super(source);
        this.queryData = queryData;
    }

    public List<Object> getQueryData() {
        return queryData;
    }

    public void setQueryData(List<Object> queryData) {
        this.queryData = queryData;
    }
}
