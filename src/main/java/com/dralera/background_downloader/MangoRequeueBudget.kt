package com.dralera.background_downloader

import android.content.Context

// Counts consecutive cycles without progress per task id, stored in SharedPreferences as
// "count:progress". Once the count exceeds maxWithoutProgress the entry is cleared.
object MangoRequeueBudget {
    private const val prefsName = "com.mango.background_downloader.requeue"
    private const val maxWithoutProgress = 3

    // Returns the running cycle count for taskId (>0 = not yet abandoned, 0 = budget used up)
    // and persists the new bookkeeping. A progress above the stored one resets the count to 1.
    @Synchronized
    fun next(context: Context, taskId: String, progress: Long): Int {
        val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        val raw = prefs.getString(taskId, "") ?: ""
        val parts = raw.split(":")
        val prevCount = parts.getOrNull(0)?.toIntOrNull() ?: 0
        // With no stored entry, any progress of 0 or more counts as progress and starts at 1.
        val prevProgress = parts.getOrNull(1)?.toLongOrNull() ?: -1L
        val nextCount = if (progress > prevProgress) 1 else prevCount + 1
        // Progress 50 four times in a row returns 1, 2, 3, then 0, and the next call starts again
        // at 1.
        if (nextCount > maxWithoutProgress) {
            prefs.edit().remove(taskId).commit()
            return 0
        }
        prefs.edit().putString(taskId, "$nextCount:$progress").commit()
        return nextCount
    }
}
