// Stand-in for media3's PlaybackException: an error code and its cause.
package androidx.media3.common;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class PlaybackException extends Exception {
    public static final int ERROR_CODE_BEHIND_LIVE_WINDOW = 1002;
    public static final int ERROR_CODE_IO_UNSPECIFIED = 2000;
    public static final int ERROR_CODE_IO_NETWORK_CONNECTION_FAILED = 2001;
    public static final int ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT = 2002;
    public static final int ERROR_CODE_IO_BAD_HTTP_STATUS = 2004;
    public static final int ERROR_CODE_AUDIO_TRACK_INIT_FAILED = 5001;
    public static final int ERROR_CODE_AUDIO_TRACK_WRITE_FAILED = 5002;

    public final int errorCode;

    public PlaybackException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /** The name of the ERROR_CODE_ constant holding errorCode. */
    public String getErrorCodeName() {
        // Searches only the seven codes declared here, so any other gives invalid error code,
        // where media3 names many more and custom codes.
        for (Field f : PlaybackException.class.getFields()) {
            try {
                if (Modifier.isStatic(f.getModifiers()) && f.getName().startsWith("ERROR_CODE_") && f.getInt(null) == errorCode) {
                    return f.getName();
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        return "invalid error code";
    }
}
