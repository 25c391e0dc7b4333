// Stand-in for the host platform's class kd.bos.algo.Row.
package kd.bos.algo;

/** One row of a data set: values by column index. */
public interface Row {
    Object get(int index);
}
