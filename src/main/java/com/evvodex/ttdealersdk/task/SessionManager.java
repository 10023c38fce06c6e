package com.evvodex.ttdealersdk.task;

/**
 * Holds the current Session. reset() replaces it with an empty one.
 */
public class SessionManager {
    private static SessionManager instance = null;

    private Session session = new Session();

    public synchronized static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public Session getSession() {
        return session;
    }

    public synchronized static void reset() {
        getInstance().session = new Session();
    }
}
