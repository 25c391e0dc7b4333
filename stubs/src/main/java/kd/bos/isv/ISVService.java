// Stand-in for the host platform's class kd.bos.isv.ISVService.
package kd.bos.isv;

import kd.bos.standin.Host;

/** Serves the ISV the run set in Host. */
public class ISVService {
    private ISVService() {
    }

    public static ISVInfo getISVInfo() {
        return new ISVInfo(Host.isvId());
    }
}
