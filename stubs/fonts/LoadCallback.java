// Stand-in for EmojiCompatInitializer's loader callback: passes the outcome on, then shuts the
// loading executor down.
package fonts;

import com.google.android.gms.internal.mlkit_vision_barcode.K7;
import java.util.concurrent.ThreadPoolExecutor;

public final class LoadCallback {
    private final K7 callback;
    private final ThreadPoolExecutor executor;

    public LoadCallback(K7 callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    public void onLoaded(Object metadata) {
        try {
            callback.b(metadata);
        } finally {
            executor.shutdown();
        }
    }

    public void onFailed(Throwable error) {
        try {
            callback.a(error);
        } finally {
            executor.shutdown();
        }
    }
}
