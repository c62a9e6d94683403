// Stand-in for Fragment's renamed FragmentTransition: a the platform transition implementation.
package androidx.fragment.app;

public final class v0_2 {
    public static final A0_2 a = new A0_2();

    private v0_2() {
    }
}
