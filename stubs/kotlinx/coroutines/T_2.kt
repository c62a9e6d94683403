// Stand-in for kotlinx.coroutines' executor-backed dispatcher (Executor.asCoroutineDispatcher()).
package kotlinx.coroutines

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import kotlin.coroutines.CoroutineContext

class T_2(override val executor: Executor) : ExecutorCoroutineDispatcher() {
    /**
     * A rejected task throws out of execute here, where kotlinx.coroutines cancels the job and
     * runs the block on Dispatchers.IO instead.
     */
    override fun dispatch(context: CoroutineContext, block: Runnable) = executor.execute(block)

    override fun close() {
        (executor as? ExecutorService)?.shutdown()
    }
}
