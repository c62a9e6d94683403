// Stand-in for Fragment's renamed TransitionEffect: o whether the transition is a pop.
package androidx.fragment.app;

public class n_2 {
    public final boolean o;

    public n_2(boolean isPop) {
        this.o = isPop;
    }
}
