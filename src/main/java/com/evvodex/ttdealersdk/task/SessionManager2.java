package com.evvodex.ttdealersdk.task;

import com.evvodex.ttdealersdk.entity.request.SIMRegistrationEntity;

public class SessionManager2 {
    private static final SessionManager2 instance = new SessionManager2();
    private SIMRegistrationEntity registration;

    public static SessionManager2 getInstance() { return instance; }
    public void setRegistration(SIMRegistrationEntity registration) { this.registration = registration; }

    public synchronized static void clear() {
        instance.registration = null;
    }
}
