// Stand-in for media3-session's MediaLibraryServiceLegacyStub: legacy browsers' requests on a library
// session, answered through their MediaBrowserServiceCompat.Result.
package androidx.media3.session;

import android.os.Bundle;
import androidx.media3.common.MediaItem;
import androidx.media3.session.legacy.MediaBrowserServiceCompat;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.G_2;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MediaLibraryServiceLegacyStub {
    public final MediaLibrarySessionImpl libraryImpl;

    public MediaLibraryServiceLegacyStub(MediaLibrarySessionImpl libraryImpl) {
        this.libraryImpl = libraryImpl;
    }

    /** Subscribes the controller to the parent. */
    public static void c(MediaLibraryServiceLegacyStub stub, MediaSession.ControllerInfo controller, String parentId) {
        stub.libraryImpl.subscriptions.computeIfAbsent(controller, k -> new HashSet<>()).add(parentId);
    }

    /** Completes the settable with the item once the future succeeded, or with its failure. */
    public static void o(ListenableFuture future, G_2 settable, MediaItem mediaItem) {
        try {
            Futures.getDone(future);
            settable.set(mediaItem);
        } catch (Exception e) {
            settable.setException(e.getCause() != null ? e.getCause() : e);
        }
    }

    /** onLoadChildren: the parent's children. */
    public static void e(MediaLibraryServiceLegacyStub stub, MediaSession.ControllerInfo controller,
            MediaBrowserServiceCompat.Result result, Bundle options, String parentId) {
        result.sendResult(stub.libraryImpl.children.get(parentId));
    }

    /** onLoadItem: the library's item with that id, or null. */
    public static void m(MediaLibraryServiceLegacyStub stub, MediaSession.ControllerInfo controller,
            MediaBrowserServiceCompat.Result result, Bundle options, String mediaId) {
        List<MediaItem> found = find(stub, mediaId, true);
        result.sendResult(found.isEmpty() ? null : found.get(0));
    }

    /** onSearch: the library's items whose id holds the query. */
    public static void g(MediaLibraryServiceLegacyStub stub, MediaSession.ControllerInfo controller,
            MediaBrowserServiceCompat.Result result, Bundle extras, String query) {
        result.sendResult(find(stub, query, false));
    }

    private static List<MediaItem> find(MediaLibraryServiceLegacyStub stub, String id, boolean exact) {
        List<MediaItem> found = new ArrayList<>();
        for (List<MediaItem> items : stub.libraryImpl.children.values()) {
            for (MediaItem item : items) {
                if (exact ? item.mediaId.equals(id) : item.mediaId.contains(id)) {
                    found.add(item);
                }
            }
        }
        return found;
    }

    /** The finished result's value to the browser, null when it failed. */
    public static void d(ListenableFuture future, MediaBrowserServiceCompat.Result result) {
        LibraryResult r = MediaLibrarySessionImpl.result(future);
        result.sendResult(r.resultCode == LibraryResult.RESULT_SUCCESS ? r.value : null);
    }

    /** The finished result's value to the browser, or an error when it failed. */
    public static void i(ListenableFuture future, MediaBrowserServiceCompat.Result result) {
        LibraryResult r = MediaLibrarySessionImpl.result(future);
        if (r.resultCode == LibraryResult.RESULT_SUCCESS) {
            result.sendResult(r.value);
        } else {
            result.sendError(null);
        }
    }

    /** The finished search result's items to the browser, an empty list when it failed. */
    public static void p(ListenableFuture future, MediaBrowserServiceCompat.Result result) {
        LibraryResult r = MediaLibrarySessionImpl.result(future);
        result.sendResult(r.resultCode == LibraryResult.RESULT_SUCCESS ? r.value : new ArrayList<>());
    }

    /** The result's value as a future, null when it failed. */
    public static ListenableFuture l(MediaLibraryServiceLegacyStub stub, LibraryResult result) {
        return Futures.immediateFuture(result.resultCode == LibraryResult.RESULT_SUCCESS ? result.value : null);
    }

    /** The result's value as a future that fails when the result did. */
    public static ListenableFuture n(MediaLibraryServiceLegacyStub stub, LibraryResult result) {
        return result.resultCode == LibraryResult.RESULT_SUCCESS
                ? Futures.immediateFuture(result.value)
                : Futures.immediateFailedFuture(new IllegalStateException("Library result " + result.resultCode));
    }
}
