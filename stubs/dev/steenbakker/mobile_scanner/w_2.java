// Stand-in for mobile_scanner's scanner holder: the context it runs in.
package dev.steenbakker.mobile_scanner;

import android.content.Context;

public class w_2 {
    public final Context a;

    public w_2(Context a) {
        this.a = a;
    }
}
