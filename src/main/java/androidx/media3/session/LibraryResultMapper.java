/*
 * Lets the legacy stub chain a step onto a future of LibraryResult through Guava's AsyncFunction;
 * type 0 selects l and any other value selects n.
 */
package androidx.media3.session;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;

/** Maps a library result to a future through the legacy stub, chosen by {@code type}. */
public final class LibraryResultMapper implements AsyncFunction {

    public final int type;

    public final MediaLibraryServiceLegacyStub stub;

    public LibraryResultMapper(MediaLibraryServiceLegacyStub mediaLibraryServiceLegacyStub, int type) {
        this.type = type;
        this.stub = mediaLibraryServiceLegacyStub;
    }

    @Override // com.google.common.util.concurrent.AsyncFunction
    public final ListenableFuture apply(Object obj) {
        switch (this.type) {
            case 0:
                return MediaLibraryServiceLegacyStub.l(this.stub, (LibraryResult) obj);
            default:
                return MediaLibraryServiceLegacyStub.n(this.stub, (LibraryResult) obj);
        }
    }
}
