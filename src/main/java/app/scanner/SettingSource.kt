package app.scanner

import app.settings.CameraSetting

/** Something that tells which camera setting it is about. */
interface SettingSource {
    fun getSetting(): CameraSetting
}
