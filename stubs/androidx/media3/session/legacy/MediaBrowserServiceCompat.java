// Stand-in for media3-session's legacy MediaBrowserServiceCompat: the result a legacy browser awaits.
package androidx.media3.session.legacy;

import android.os.Bundle;

public abstract class MediaBrowserServiceCompat {
    public static class Result<T> {
        /**
         * Sent values stay in these fields; the library's Result instead hands them to overridable
         * hooks.
         */
        public T result;
        public Bundle error;
        public boolean isDone;

        public void sendResult(T result) {
            finish();
            this.result = result;
        }

        public void sendError(Bundle extras) {
            finish();
            this.error = extras == null ? Bundle.EMPTY : extras;
        }

        private void finish() {
            if (isDone) {
                throw new IllegalStateException("Result already sent");
            }
            isDone = true;
        }
    }
}
