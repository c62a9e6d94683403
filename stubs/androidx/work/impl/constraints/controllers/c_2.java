// Stand-in for WorkManager's ConstraintController (renamed): a takes a new tracker state and tells
// its listener whether the constraint holds.
package androidx.work.impl.constraints.controllers;

import java.util.function.Predicate;
import java.util.function.Consumer;

public class c_2 {
    private final Predicate<Object> met;
    public Consumer<Boolean> listener;
    public volatile Object b;

    public c_2(Predicate<Object> met) {
        this.met = met;
    }

    public void a(Object state) {
        b = state;
        if (listener != null) {
            listener.accept(met.test(state));
        }
    }
}
