// Stand-in for Kotlin's renamed kotlin.jvm.internal.Ref.BooleanRef: a boolean a lambda captures and changes.
package kotlin.jvm.internal;

public final class n_2 {
    public boolean element;
}
