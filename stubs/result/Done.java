// Stand-in for Kotlin's Unit under its renamed name.
package result;

public final class Done {
    public static final kotlin.Unit INSTANCE = kotlin.Unit.INSTANCE;

    private Done() {
    }
}
