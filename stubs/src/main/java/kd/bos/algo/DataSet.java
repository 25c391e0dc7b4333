// Stand-in for the host platform's class kd.bos.algo.DataSet.
package kd.bos.algo;

import java.util.Iterator;

/** The rows of a query, read once in order; closed after use. */
public interface DataSet extends Iterator<Row>, AutoCloseable {
    @Override
    void close();
}
