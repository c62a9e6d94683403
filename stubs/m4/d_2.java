// Stand-in for kotlinx.coroutines.android's renamed HandlerContext: the dispatcher posting to a Handler.
package m4;

import android.os.Handler;

public final class d_2 {
    public final Handler a;

    public d_2(Handler handler) {
        a = handler;
    }
}
