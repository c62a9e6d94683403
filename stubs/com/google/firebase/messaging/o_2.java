// Stand-in for FirebaseMessaging's data-collection event handler (renamed): a is the auto-init
// setting it checks.
package com.google.firebase.messaging;

public final class o_2 {
    public final p a;

    public o_2(p autoInit) {
        this.a = autoInit;
    }
}
