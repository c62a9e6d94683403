package io.sentry.flutter

/**
 * The app's busy state as the Dart side reports it. Each update carries a token that must be higher
 * than the last accepted one; a request made at a revision is accepted only while that revision is
 * still the latest token.
 */
internal class MangoSentryActivity {
  private var token = 0L
  private var busy = false
  private var closed = false

  @Synchronized
  fun update(busy: Boolean, token: Long): Boolean {
    if (closed || token <= this.token) return false
    this.token = token
    this.busy = busy
    return true
  }

  @Synchronized fun accepts(revision: Long): Boolean = !closed && revision == token

  @Synchronized fun isCalm(): Boolean = !closed && !busy

  @Synchronized
  fun close() {
    closed = true
  }
}
