// Stand-in for Sentry's renamed scope: q its propagation ids (trace id, span id).
package io.sentry;

import android.util.Pair;
import io.sentry.protocol.t_2;

public class O0_2 {
    public Pair<Object, Object> q = new Pair<>(new t_2(), new T1_2());
}
