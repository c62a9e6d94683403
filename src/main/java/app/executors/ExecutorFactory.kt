/*
 * Resolves an Executor from the container given to i, keyed by s_2 on a class chosen by kind, and
 * returns it wrapped in T_2; the companion exposes four shared instances with kinds 0 to 3.
 */
package app.executors

import E2.a_2
import E2.b_2
import E2.c_2
import P2.d_2
import P2.s_2
import java.util.concurrent.Executor
import kotlinx.coroutines.T_2
import u2.p

class ExecutorFactory(private val kind: Int) : d_2 {
    override fun i(container: p): Any? {
        // Any kind above 2, such as UI_EXECUTOR's 3, takes the else branch; the cast throws if the
        // lookup yields null or anything that is not an Executor.
        val executor = when (kind) {
            0 -> container.e(s_2(a_2::class.java, Executor::class.java))
            1 -> container.e(s_2(c_2::class.java, Executor::class.java))
            2 -> container.e(s_2(b_2::class.java, Executor::class.java))
            else -> container.e(s_2(E2.d_2::class.java, Executor::class.java))
        } as Executor
        return T_2(executor)
    }

    companion object {
        @JvmField
        val BLOCKING_EXECUTOR = ExecutorFactory(0)

        @JvmField
        val LIGHTWEIGHT_EXECUTOR = ExecutorFactory(1)

        @JvmField
        val BACKGROUND_EXECUTOR = ExecutorFactory(2)

        @JvmField
        val UI_EXECUTOR = ExecutorFactory(3)
    }
}
