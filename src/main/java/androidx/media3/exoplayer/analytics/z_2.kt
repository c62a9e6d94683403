package androidx.media3.exoplayer.analytics

/** One runnable for several posted tasks; [kind] selects the task, [first] and [second] are its captures. */
class z_2(val first: Any, val second: Any?, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
        }
    }
}
