package app.discovery

import android.app.Activity
import android.provider.Settings
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Screen brightness for the Dart stream: the system brightness (0 to 1) is always kept, and sent
 * while the app sets no brightness of its own ([overrideValue]).
 */
class MetricsStreamHandler {
    val valueHolder = MutableStateFlow(0f)

    var overrideValue: Float? = null

    fun computeValue(activity: Activity): Float =
        Settings.System.getInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS) / 255f

    fun buildEvent(): Any = valueHolder.value.toDouble()
}
