// Stand-in for FirebaseMessaging's ServiceStarter (renamed): a queues a messaging intent for the
// messaging service.
package com.google.firebase.messaging;

import android.content.Intent;
import java.util.ArrayDeque;

public final class j_2 {
    public static final ArrayDeque<Intent> messagingEvents = new ArrayDeque<>();

    public static void a(Intent intent) {
        synchronized (messagingEvents) {
            messagingEvents.offer(intent);
        }
    }
}
