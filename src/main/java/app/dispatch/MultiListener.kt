package app.dispatch

import android.view.Surface
import java.util.function.Consumer

// Result listeners picked by [kind]; [target] is the captured object.
class MultiListener(val kind: Int, val target: Any) : Consumer<Int> {
    override fun accept(result: Int) {
        when (kind) {
            // The camera is done with the provided surface, so it is released.
            3 -> (target as Surface).release()
        }
    }
}
