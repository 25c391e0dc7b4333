// Stand-in for the host platform's class kd.bos.id.ID.
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

/** Generates ids that are unique within the run. */
public class ID {
    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis());

    private ID() {
    }

    public static String genStringId() {
        return Long.toString(NEXT.incrementAndGet(), 36).toUpperCase();
    }
}
