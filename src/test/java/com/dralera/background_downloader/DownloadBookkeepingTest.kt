/*
 * Checks three pieces of download bookkeeping under Robolectric. The first two are a per-task
 * requeue counter and a list of retired work ids, both kept in shared preferences. The third is a
 * stream wrapper that stops at a byte limit. The preference tests call newProcess between steps,
 * so every value they assert must survive a fresh read from storage rather than an in-memory copy.
 */
package com.dralera.background_downloader

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class DownloadBookkeepingTest {
    private val context = RuntimeEnvironment.getApplication() as Context

    // Drops the loaded preferences, so the next read comes from disk as in a new process.
    private fun newProcess() =
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null)

    @Test
    fun requeueBudgetCountsCyclesWithoutProgressAcrossProcesses() {
        // The counter climbs while the passed value stays at 50: the run expected is 1, 2, 3, then
        // 0, then 1 again.
        assertEquals(1, MangoRequeueBudget.next(context, "task", 50))
        assertEquals(2, MangoRequeueBudget.next(context, "task", 50))
        newProcess()
        assertEquals(3, MangoRequeueBudget.next(context, "task", 50))
        // After three calls without progress the count comes back as 0, and the next call starts
        // again at 1.
        assertEquals(0, MangoRequeueBudget.next(context, "task", 50))
        assertEquals(1, MangoRequeueBudget.next(context, "task", 50))
        // A lower value, 40 after 50, is not progress, so the count carries on to 2.
        assertEquals(2, MangoRequeueBudget.next(context, "task", 40))
        // Progress restarts the count; other tasks keep their own.
        assertEquals(1, MangoRequeueBudget.next(context, "task", 60))
        // A new task name starts at 1 even with value 0, so counts are kept per task.
        assertEquals(1, MangoRequeueBudget.next(context, "other", 0))
    }

    @Test
    fun retiredIdsAreConsumedOnceAndTheOldestDropped() {
        // Retires 33 ids, w0 to w32; afterwards the test expects the oldest, w0, to be gone and w1
        // to remain.
        for (i in 0..32) MangoRetiredWork.retire(context, "w$i")
        newProcess()
        assertFalse(MangoRetiredWork.consume(context, "w0"))
        assertTrue(MangoRetiredWork.consume(context, "w1"))
        // Consuming removes the id, so a second consume of w1 returns false.
        assertFalse(MangoRetiredWork.consume(context, "w1"))
        // Retiring again moves an id to the newest end.
        MangoRetiredWork.retire(context, "w2")
        MangoRetiredWork.retire(context, "w1")
        MangoRetiredWork.retire(context, "w33")
        assertTrue(MangoRetiredWork.consume(context, "w2"))
        // w33 pushed out w3. Once w1 was consumed and w2 and w1 were moved to the newest end, w3
        // was the oldest entry left.
        assertFalse(MangoRetiredWork.consume(context, "w3"))
        assertTrue(MangoRetiredWork.consume(context, "w32"))
    }

    @Test
    fun limitedInputStreamEndsAtItsLimit() {
        // Wraps a 20-byte source holding 0 to 19 with a limit of 10, so only bytes 0 to 9 can be
        // read.
        val stream = LimitedInputStream(ByteArray(20) { it.toByte() }.inputStream(), 10)
        assertEquals(0, stream.read())
        val buffer = ByteArray(16)
        // One byte was already read, so a 16-byte request gets only the 9 left under the limit.
        assertEquals(9, stream.read(buffer, 0, 16))
        assertArrayEquals(ByteArray(9) { (it + 1).toByte() }, buffer.copyOf(9))
        assertEquals(-1, stream.read())
        assertEquals(-1, stream.read(buffer, 0, 16))
    }
}
