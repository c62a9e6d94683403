// Stand-in for WorkManager's OnConstraintsStateChangedListener.
package androidx.work.impl.constraints;

import androidx.work.impl.model.WorkSpec;

public interface OnConstraintsStateChangedListener {
    /**
     * A boolean here; WorkManager passes a ConstraintsState.
     */
    void onConstraintsStateChanged(WorkSpec spec, boolean met);
}
