// Stand-in for Fragment's renamed SpecialEffectsController.Operation: its fragment (c) and the
// effects still running; completeEffect (c) completes the operation once the last one ends.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class H0_2 {
    public final Fragment c;
    public final List<e_2> effects = new ArrayList<>();
    public boolean isComplete;

    public H0_2(Fragment fragment) {
        this.c = fragment;
    }

    public final void c(e_2 effect) {
        if (effects.remove(effect) && effects.isEmpty()) {
            isComplete = true;
        }
    }
}
