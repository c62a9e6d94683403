/*
 * Holds the cast notification's text, playing flag, button labels and channel name.
 */
package player

data class State(
    val title: String,
    val text: String,
    val playing: Boolean,
    val pauseLabel: String,
    val playLabel: String,
    val stopLabel: String,
    val channelName: String,
)
