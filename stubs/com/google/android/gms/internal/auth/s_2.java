// Stand-in for Play services auth's renamed request monitor: b the listener entries still pending.
package com.google.android.gms.internal.auth;

import java.util.ArrayList;
import java.util.List;

public final class s_2 {
    public final List<Object> b = new ArrayList<>();
}
