/*
 * A Media3 session callback that enforces an optional restriction. When restricted is false, both
 * callbacks keep the defaults and allow every command. When it is true, the player commands in
 * RestrictedCommands.COMMANDS are removed from what a connecting controller is offered. Any
 * request for one of those commands is also refused.
 */
package player

import androidx.media3.common.util.UnstableApi
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionError
import androidx.media3.session.SessionResult

@UnstableApi
class RestrictedMediaSessionCallback(
    private val restricted: Boolean,
) : MediaSession.Callback {
    override fun onConnect(
        session: MediaSession,
        controller: MediaSession.ControllerInfo,
    ): MediaSession.ConnectionResult {
        val defaults = super.onConnect(session, controller)
        if (!restricted) return defaults
        // Session commands pass through unchanged; only the player command set is trimmed.
        return MediaSession.ConnectionResult.AcceptedResultBuilder(session)
            .setAvailableSessionCommands(defaults.availableSessionCommands)
            .setAvailablePlayerCommands(
                defaults.availablePlayerCommands
                    .buildUpon()
                    .removeAll(*RestrictedCommands.COMMANDS)
                    .build(),
            )
            .build()
    }

    /**
     * This also rejects a blocked command that a controller sends despite not being offered it,
     * returning ERROR_NOT_SUPPORTED.
     */
    override fun onPlayerCommandRequest(
        session: MediaSession,
        controller: MediaSession.ControllerInfo,
        playerCommand: Int,
    ): Int = if (restricted && playerCommand in RestrictedCommands.COMMANDS) SessionError.ERROR_NOT_SUPPORTED else SessionResult.RESULT_SUCCESS
}
