package com.evvodex.ttdealersdk.task;

import com.evvodex.ttdealersdk.entity.request.SIMRegistrationEntity;

/**
 * Holds the registration being submitted until clear().
 */
public class SessionManager2 {
    private static SessionManager2 instance = null;

    private SIMRegistrationEntity registration;

    public synchronized static SessionManager2 getInstance() {
        if (instance == null) {
            instance = new SessionManager2();
        }
        return instance;
    }

    public void setRegistration(SIMRegistrationEntity registration) {
        this.registration = registration;
    }

    /** Drops the held registration. */
    public synchronized static void clear() {
        instance = null;
    }
}
