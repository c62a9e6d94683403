/*
 * On first use, the object queries extension versions on API R or newer without keeping the
 * results. isAtLeastTiramisu decides from the release level and the preview codename.
 */
package app.sdk

import android.os.Build
import android.os.ext.SdkExtensions
import compat.ExtensionVersions
import java.util.Locale

object SdkVersions {
    init {
        // Looks up the extension versions once, when the object is first used
        val sdk = Build.VERSION.SDK_INT
        if (sdk >= Build.VERSION_CODES.R) {
            ExtensionVersions.getExtensionVersion(Build.VERSION_CODES.R)
        }
        if (sdk >= Build.VERSION_CODES.R) {
            ExtensionVersions.getExtensionVersion(Build.VERSION_CODES.S)
        }
        if (sdk >= Build.VERSION_CODES.R) {
            ExtensionVersions.getExtensionVersion(Build.VERSION_CODES.TIRAMISU)
        }
        if (sdk >= Build.VERSION_CODES.R) {
            ExtensionVersions.getExtensionVersion(SdkExtensions.AD_SERVICES)
        }
    }

    /**
     * True when running on API 33 or newer, or on a preview build whose codename
     * is at or past "Tiramisu".
     */
    @JvmStatic
    fun isAtLeastTiramisu(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) return true
        // Levels below S_V2 return false without checking the codename.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S_V2) return false
        val codename = Build.VERSION.CODENAME
        // The codename "REL" marks a final release, which here is below Tiramisu.
        if (codename == "REL") return false
        val current = codename.uppercase(Locale.ROOT)
        val currentRank: Int? = if (current == "BAKLAVA") 0 else null
        val target = "Tiramisu".uppercase(Locale.ROOT)
        val targetRank: Int? = if (target == "BAKLAVA") 0 else null
        // Only BAKLAVA gets a rank and the target never does, so BAKLAVA wins. Other codenames
        // compare as text, e.g. "TIRAMISU" gives true while "SV2" gives false.
        return when {
            currentRank != null && targetRank != null -> currentRank >= targetRank
            currentRank == null && targetRank == null -> current >= target
            else -> currentRank != null
        }
    }
}
