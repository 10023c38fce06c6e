package com.evvodex.ttdealersdk.task;

public class SessionManager {
    private static final SessionManager instance = new SessionManager();
    private Session session = new Session();

    public static SessionManager getInstance() { return instance; }
    public Session getSession() { return session; }

    public synchronized static void reset() {
        instance.session = new Session();
    }
}
