/*
 * An unchecked IllegalStateException subtype with message and message-with-cause constructors; its
 * static defaultValue is fixed at zero.
 */
package app.tasks2;

public final class TaskStateException extends IllegalStateException
{
    public static final int defaultValue;

    static {
        defaultValue = 0;
    }

    public TaskStateException(String s) {
        super(s);
    }

    public TaskStateException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
