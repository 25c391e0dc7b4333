// Stand-in for the host platform's class kd.bos.servicehelper.TimeServiceHelper.
package kd.bos.servicehelper;

import java.util.Date;

public class TimeServiceHelper {
    private TimeServiceHelper() {
    }

    public static Date now() {
        return new Date();
    }
}
