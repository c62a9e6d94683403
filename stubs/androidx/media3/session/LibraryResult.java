// Stand-in for media3's LibraryResult: a result code and its value.
package androidx.media3.session;

public final class LibraryResult {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_ERROR_UNKNOWN = -1;
    public final int resultCode;
    public final Object value;

    public LibraryResult(int resultCode, Object value) {
        this.resultCode = resultCode;
        this.value = value;
    }
}
