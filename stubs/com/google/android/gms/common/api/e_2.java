// Stand-in for GoogleApi.Settings (renamed): the exception mapper and the looper calls come back on.
package com.google.android.gms.common.api;

import android.os.Looper;

public final class e_2 {
    public final Object mapper;
    public final Looper looper;

    public e_2(Object mapper, Looper looper) {
        this.mapper = mapper;
        this.looper = looper;
    }
}
