// Stand-in for Sentry's SystemEventsBreadcrumbsIntegration: start lock (V), closed flag (U) and the
// start (b), which registers one receiver for system events that logs each one.
package io.sentry.android.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import io.sentry.Integration;
import io.sentry.SentryLevel;

public final class SystemEventsBreadcrumbsIntegration implements Integration {
    public final Object V = new Object();
    public boolean U;
    private final Context context;
    private BroadcastReceiver receiver;

    public SystemEventsBreadcrumbsIntegration(Context context) {
        this.context = context;
    }

    public void b(SentryAndroidOptions options) {
        if (receiver != null) return;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only logs each of these four actions; Sentry's integration listens to many more
                // and records each as a breadcrumb.
                options.logger.j(SentryLevel.DEBUG, "System event: %s", intent.getAction());
            }
        };
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF,
                Intent.ACTION_BATTERY_LOW, Intent.ACTION_SHUTDOWN}) {
            filter.addAction(action);
        }
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        options.logger.j(SentryLevel.DEBUG, "SystemEventsBreadcrumbsIntegration installed.");
    }
}
