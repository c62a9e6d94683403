// Stand-in for Fragment's renamed FragmentTransitionImpl.
package androidx.fragment.app;

public class A0_2 {
}
