// Stand-in for the host platform's class kd.bos.session.SessionDAO.
package kd.bos.session;

import java.util.HashMap;
import java.util.Map;

import kd.bos.standin.Host;

/** The stored attributes of one global session (the sessions a run registered in Host). */
public class SessionDAO {
    private final String globalSessionId;

    public SessionDAO(String globalSessionId) {
        this.globalSessionId = globalSessionId;
    }

    /** The named attributes the session holds; names it does not hold are left out. */
    public Map<String, String> getAttributesAsMap(String[] names) {
        Map<String, String> stored = Host.sessions().get(globalSessionId);
        Map<String, String> result = new HashMap<>();
        if (stored != null) {
            for (String name : names) {
                if (stored.containsKey(name)) {
                    result.put(name, stored.get(name));
                }
            }
        }
        return result;
    }
}
