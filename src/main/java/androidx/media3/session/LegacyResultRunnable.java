/*
 * Holds a future and a legacy browser result until run passes them to one of three stub methods:
 * type 0 calls d, 1 calls i and any other value calls p, each with the future first and the result
 * second.
 */
package androidx.media3.session;

import androidx.media3.session.legacy.MediaBrowserServiceCompat;

import com.google.common.util.concurrent.ListenableFuture;

/** Hands a future's outcome to a legacy browser result, chosen by {@code type}. */
public final class LegacyResultRunnable implements Runnable {

    public final int type;

    public final ListenableFuture future;

    public final MediaBrowserServiceCompat.Result result;

    public LegacyResultRunnable(ListenableFuture future, MediaBrowserServiceCompat.Result result, int type) {
        this.type = type;
        this.future = future;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Type is read only here and never changes, so one instance always takes the same branch.
        switch (this.type) {
            case 0:
                MediaLibraryServiceLegacyStub.d(this.future, this.result);
                return;
            case 1:
                MediaLibraryServiceLegacyStub.i(this.future, this.result);
                return;
            default:
                MediaLibraryServiceLegacyStub.p(this.future, this.result);
                return;
        }
    }
}
