package player

import androidx.media3.common.Player

/** Player commands a live session neither offers nor accepts: seeking within the stream and changing its speed. */
object RestrictedCommands {
    @JvmField
    val COMMANDS = intArrayOf(
        Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM,
        Player.COMMAND_SEEK_BACK,
        Player.COMMAND_SEEK_FORWARD,
        Player.COMMAND_SET_SPEED_AND_PITCH,
    )
}
