// Stand-in for androidx.core's NotificationCompat: its Builder for a notification channel.
package androidx.core.app;

import android.content.Context;

public class NotificationCompat {
    public static class Builder {
        public final Context context;
        public final String channelId;

        public Builder(Context context, String channelId) {
            this.context = context;
            this.channelId = channelId;
        }
    }
}
