// Stand-in for the host platform's class kd.bos.session.SessionDAOFactory.
package kd.bos.session;

public class SessionDAOFactory {
    private SessionDAOFactory() {
    }

    public static SessionDAO getSessionDAO(String globalSessionId) {
        return new SessionDAO(globalSessionId);
    }
}
