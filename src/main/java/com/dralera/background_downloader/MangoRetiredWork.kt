package com.dralera.background_downloader

import android.content.Context

/**
 * Store of retired work IDs, kept in SharedPreferences so it outlives the process.
 *
 * At most [limit] ids are kept; the oldest are dropped first.
 */
object MangoRetiredWork {
    private const val prefsName = "com.mango.background_downloader.retiredWork"
    private const val key = "ids"
    private const val limit = 32

    @Synchronized
    fun retire(context: Context, workId: String) {
        val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        // The filter drops the empty piece that splitting an empty string yields.
        val retired = (prefs.getString(key, "") ?: "").split(",").filter { it.isNotEmpty() }.toMutableList()
        // Removing first keeps ids unique and moves a re-retired id to the newest end.
        retired.remove(workId)
        retired += workId
        // Index 0 is the oldest id.
        while (retired.size > limit) retired.removeAt(0)
        prefs.edit().putString(key, retired.joinToString(",")).commit()
    }

    /** Returns true exactly once for a retired id, removing it in the same durable write. */
    @Synchronized
    fun consume(context: Context, workId: String): Boolean {
        val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        val retired = (prefs.getString(key, "") ?: "").split(",").filter { it.isNotEmpty() }.toMutableList()
        // An absent id causes no write.
        if (!retired.remove(workId)) return false
        // commit, not apply, so the removal is stored before true is returned.
        prefs.edit().putString(key, retired.joinToString(",")).commit()
        return true
    }
}
