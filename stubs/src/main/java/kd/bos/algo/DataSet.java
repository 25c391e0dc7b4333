// Stand-in for the host platform's class kd.bos.algo.DataSet.
package kd.bos.algo;

import java.util.Iterator;

/** The rows of a query, read once in order; closed after use. */
public interface DataSet extends Iterable<Row>, Iterator<Row>, AutoCloseable {
    @Override
    default Iterator<Row> iterator() {
        return this;
    }

    @Override
    void close();
}
