/*
 * Process-wide holder for the current Session and a SIM registration request, created once when
 * the class loads. reset swaps in a fresh Session, so code still holding the old object keeps its
 * old values; clearRegistration only nulls the registration.
 */
package com.evvodex.ttdealersdk.task;

import com.evvodex.ttdealersdk.entity.request.SIMRegistrationEntity;

public class SessionManager {
    private static final SessionManager instance = new SessionManager();
    private Session session = new Session();
    private SIMRegistrationEntity registration;

    public static SessionManager getInstance() { return instance; }
    public Session getSession() { return session; }
    public void setRegistration(SIMRegistrationEntity registration) { this.registration = registration; }

    public synchronized static void reset() {
        instance.session = new Session();
    }

    public synchronized static void clearRegistration() {
        instance.registration = null;
    }
}
