// Stand-in for FirebaseMessaging's TopicsSubscriber (renamed; f starts a topics sync when operations
// are pending and none is running).
package com.google.firebase.messaging;

import java.util.ArrayDeque;

public class B_2 {
    public final ArrayDeque<String> pendingOperations = new ArrayDeque<>();
    public boolean syncScheduled;

    public synchronized void f() {
        if (!pendingOperations.isEmpty() && !syncScheduled) {
            syncScheduled = true;
        }
    }
}
