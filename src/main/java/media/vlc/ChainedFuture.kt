package media.vlc

import app.futures.TaskCallback

/** A future whose result comes through the one completer attached to it. */
class ChainedFuture {
    var completer: TaskCallback? = null
}
