// Stand-in for WorkManager's renamed WorkSpecKt: a the generational id of a work spec.
package com.google.android.gms.internal.mlkit_vision_barcode;

import androidx.work.impl.model.WorkSpec;
import support.WorkId;

public final class i1_2 {
    private i1_2() {
    }

    public static WorkId a(WorkSpec spec) {
        return new WorkId(spec.id, spec.generation);
    }
}
