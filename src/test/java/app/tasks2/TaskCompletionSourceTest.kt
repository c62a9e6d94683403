/*
 * Checks that results, failures and cancellation from a TaskCompletionSource reach only the
 * matching listeners, each on its own executor, whether the listener was added before or after
 * completion. It also checks that continuations carry values and errors through chained tasks.
 * QueueExecutor holds listener work until a test drains it. Listeners added without an executor
 * run only after the main looper is idled.
 */
package app.tasks2

import android.os.Looper
import cancellation.CancelToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class TaskCompletionSourceTest {
    // Holds what is handed to it until run(), to show each listener waits for its own executor.
    private class QueueExecutor : Executor {
        val queue = ArrayDeque<Runnable>()
        override fun execute(command: Runnable) { queue.add(command) }
        /**
         * Keeps draining while commands are still queued, so work queued during a drain also runs
         * in order.
         */
        fun run() { while (queue.isNotEmpty()) queue.removeFirst().run() }
    }

    private val seen = mutableListOf<String>()
    private val inline = Executor { it.run() }

    @Test
    fun resultReachesListenersAddedBeforeAndAfterOnTheirExecutorsOnce() {
        val source = TaskCompletionSource()
        val executor = QueueExecutor()
        source.task.addOnSuccessListenerOn(executor) { seen += "before $it" }
        source.task.addOnFailureListenerOn(executor) { seen += "failure" }
        source.task.addOnCompleteListener { seen += "complete ${it.result}" }
        source.setResult("r")
        // trySetResult after completion is ignored, and every listener sees r and not second.
        source.trySetResult("second")
        // Nothing has run yet because each listener waits either on the queue executor or on the
        // main looper.
        assertTrue(seen.isEmpty())
        executor.run()
        assertEquals(listOf("before r"), seen)
        // A success listener added after completion still fires, on its own executor, with the
        // stored result.
        source.task.addOnSuccessListenerOn(executor) { seen += "after $it" }
        executor.run()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("before r", "after r", "complete r"), seen)
        assertTrue(source.task.isSuccessful)
        try {
            // Unlike trySetResult, setResult on a completed task throws TaskStateException.
            source.setResult("again")
            fail()
        } catch (e: TaskStateException) {
        }
    }

    @Test
    fun failureAndCancellationReachOnlyTheirListeners() {
        val failing = TaskCompletionSource()
        failing.task.addOnSuccessListenerOn(inline) { seen += "success" }
        failing.task.addOnFailureListenerOn(inline) { seen += "failure ${it.message}" }
        val error = IOException("broken")
        assertTrue(failing.trySetException(error))
        // Once the task has failed, trySetException returns false and the first exception is kept.
        assertFalse(failing.trySetException(IOException("later")))
        failing.task.addOnFailureListenerOn(inline) { seen += "late failure ${it.message}" }
        assertSame(error, failing.task.exception)
        assertFalse(failing.task.isSuccessful)
        try {
            // getResultOfType rethrows the stored exception itself when it matches the requested
            // type.
            failing.task.getResultOfType(IOException::class.java)
            fail()
        } catch (e: IOException) {
            assertSame(error, e)
        }

        val token = CancelToken()
        val canceled = TaskCompletionSource(token)
        canceled.task.addOnCanceledListener { seen += "canceled" }
        canceled.task.addOnFailureListenerOn(inline) { seen += "canceled failure" }
        // Cancelling the token cancels the task, and only canceled listeners run; the failure
        // listener is never called.
        token.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(canceled.task.isCanceled)
        canceled.task.addOnCanceledListener { seen += "late canceled" }
        assertEquals(listOf("failure broken", "late failure broken", "canceled", "late canceled"), seen)
    }

    @Test
    fun continuationsChain() {
        val executor = QueueExecutor()
        val source = TaskCompletionSource()
        // length runs on the queue executor, so it is not done until executor.run. The inline
        // continuations that follow complete during that same drain.
        val length = source.task.continueWith(executor) { (it.result as String).length }
        val doubled = length.continueWithTask(inline) { task ->
            TaskCompletionSource().also { it.setResult(task.result as Int * 2) }.task
        }
        val converted = doubled.onSuccessTask(inline) { value -> TaskCompletionSource().also { it.setResult("n=$value") }.task }
        // A continuation that throws produces a failed task that carries the thrown exception.
        val thrown = source.task.continueWith(inline) { throw IOException("no") }
        source.setResult("abcd")
        assertFalse(length.isSuccessful)
        executor.run()
        assertEquals(4, length.result)
        assertEquals(8, doubled.result)
        assertEquals("n=8", converted.result)
        assertEquals("no", thrown.exception!!.message)

        // A failure passes through onSuccessTask without running the converter.
        val failed = TaskCompletionSource()
        val skipped = failed.task.onSuccessTask(inline) { fail(); null }
        failed.setException(IllegalStateException("x"))
        assertEquals("x", skipped.exception!!.message)
    }
}
