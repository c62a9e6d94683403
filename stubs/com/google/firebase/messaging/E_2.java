// Stand-in for FirebaseMessaging's WakeLockHolder (renamed): a holds a wake lock for an intent
// until b is called with that intent.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public final class E_2 {
    private static final String EXTRA_WAKEFUL_INTENT = "com.google.firebase.iid.WakeLockHolder.wakefulintent";
    public static PowerManager.WakeLock wakeLock;

    public static synchronized void a(Context context, Intent intent) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake:com.google.firebase.iid.WakeLockHolder");
            wakeLock.setReferenceCounted(true);
        }
        intent.putExtra(EXTRA_WAKEFUL_INTENT, true);
        wakeLock.acquire(60_000L);
    }

    public static synchronized void b(Intent intent) {
        if (wakeLock != null && intent.getBooleanExtra(EXTRA_WAKEFUL_INTENT, false)) {
            intent.putExtra(EXTRA_WAKEFUL_INTENT, false);
            wakeLock.release();
        }
    }
}
