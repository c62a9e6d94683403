// Stand-in for media3's Util (renamed statics): the bodies of its future helpers.
package androidx.media3.common.util;

import com.google.common.util.concurrent.A_2;
import com.google.common.util.concurrent.G_2;
import com.google.common.util.concurrent.q_2;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public final class Util {
    private Util() {
    }

    /** postOrRunWithCompletion's task: runs the runnable, then completes output with the value. */
    public static void a(G_2 output, Runnable runnable, Object successValue) {
        try {
            if (output.isCancelled()) {
                return;
            }
            runnable.run();
            output.set(successValue);
        } catch (Throwable error) {
            output.setException(error);
        }
    }

    /** transformFutureAsync's listener: output follows the function applied to input's value. */
    public static void c(A_2 input, G_2 output, q_2 function) {
        Object value;
        try {
            value = input.get();
        } catch (CancellationException cancelled) {
            output.cancel(false);
            return;
        } catch (ExecutionException failed) {
            output.setException(failed.getCause() == null ? failed : failed.getCause());
            return;
        } catch (InterruptedException | RuntimeException | Error error) {
            output.setException(error);
            return;
        }
        try {
            output.setFuture(function.apply(value));
        } catch (Throwable error) {
            output.setException(error);
        }
    }
}
