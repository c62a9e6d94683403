/*
 * A null check that returns its argument and throws NullPointerException with the message on null.
 */
package util;

/**
 * Argument checks.
 */
public final class Checks {
    public static <T> T checkNotNull(String message, T value) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
