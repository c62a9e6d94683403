// Stand-in for FirebaseMessaging: f is its auto-init setting.
package com.google.firebase.messaging;

public class FirebaseMessaging {
    public final p f;

    public FirebaseMessaging(p autoInit) {
        this.f = autoInit;
    }

    public volatile boolean syncScheduledOrRunning;

    /** Starts a token sync unless one is already scheduled or running. */
    public void k() {
        syncScheduledOrRunning = true;
    }
}
