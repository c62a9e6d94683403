package app.common;

/**
 * The value of an action that yields nothing.
 */
public final class NoValue {
    public static final NoValue INSTANCE = new NoValue();

    private NoValue() {
    }
}
