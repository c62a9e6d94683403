// Stand-in for FirebaseMessaging: f is its auto-init setting.
package com.google.firebase.messaging;

public class FirebaseMessaging {
    public final p f;

    public FirebaseMessaging(p autoInit) {
        this.f = autoInit;
    }
}
