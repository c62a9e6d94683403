package media.vlc

/** Told the outcome of a future it was added to. */
interface ResultCallback {
    fun onSuccess(result: Any?)

    fun onFailure(e: Throwable)
}
