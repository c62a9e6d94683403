/*
 * Tracks raw and TLS sockets by identity, each tagged with an owner, so they can be force-closed,
 * and counts each owner's sockets still being created. close gathers the matching sockets under
 * the lock, closes them outside it, then reports isDrained; a null owner matches all owners.
 * beginCreation and endCreation must be called in pairs.
 */
package io.sentry.flutter

import java.net.Socket
import java.util.IdentityHashMap

class MangoSocketRegistry {
  private val lock = Any()
  /**
   * Identity maps compare sockets and owners by reference, not equals.
   */
  private val raw = IdentityHashMap<Socket, Any>()
  private val tls = IdentityHashMap<Socket, Any>()
  // Owners with sockets still being created; they count as not drained.
  private val creating = IdentityHashMap<Any, Int>()

  fun beginCreation(owner: Any) {
    synchronized(lock) { creating[owner] = (creating[owner] ?: 0) + 1 }
  }

  fun raw(socket: Socket, owner: Any) {
    synchronized(lock) { raw[socket] = owner }
  }

  fun tls(socket: Socket, owner: Any) {
    synchronized(lock) { tls[socket] = owner }
  }

  fun close(owner: Any? = null): Boolean {
    val sockets = synchronized(lock) {
      prune()
      raw.filterValues { owner == null || it === owner }.keys.toList() to
        tls.filterValues { owner == null || it === owner }.keys.toList()
    }
    // Close errors are ignored, so one bad socket does not stop the rest.
    sockets.first.forEach { socket -> runCatching { socket.close() } }
    sockets.second.forEach { socket -> runCatching { socket.close() } }
    return isDrained(owner)
  }

  fun endCreation(owner: Any) = synchronized(lock) {
    // Two begins give 2, one end gives 1, and the next end removes the entry; an unmatched end
    // computes 0 and just removes nothing.
    val remaining = (creating[owner] ?: 1) - 1
    if (remaining == 0) creating.remove(owner) else { creating[owner] = remaining }
  }

  fun isDrained(owner: Any? = null): Boolean = synchronized(lock) {
    prune()
    raw.values.none { owner == null || it === owner } &&
      tls.values.none { owner == null || it === owner } &&
      creating.keys.none { owner == null || it === owner }
  }

  private fun prune() {
    // Closed sockets are dropped first, so isDrained counts only open ones.
    raw.keys.removeAll { it.isClosed }
    tls.keys.removeAll { it.isClosed }
  }
}
