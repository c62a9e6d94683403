// Stand-in for FirebaseMessaging's AutoInit (renamed; e tells whether auto-init is on).
package com.google.firebase.messaging;

public class p {
    public volatile boolean enabled;
    /** The FirebaseMessaging this setting belongs to. */
    public Object e;

    public p(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean e() {
        return enabled;
    }
}
