// Stand-in for the host platform's class kd.bos.isv.ISVInfo.
package kd.bos.isv;

/** The developer (ISV) the running environment belongs to. */
public class ISVInfo {
    private final String id;

    public ISVInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
