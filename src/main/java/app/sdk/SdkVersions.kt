package app.sdk

import android.os.Build
import compat.ExtensionVersions
import java.util.Locale

object SdkVersions {
    init {
        // Looks up the extension versions once, when the object is first used
        val sdk = Build.VERSION.SDK_INT
        if (sdk >= 30) {
            ExtensionVersions.getExtensionVersion(30)
        }
        if (sdk >= 30) {
            ExtensionVersions.getExtensionVersion(31)
        }
        if (sdk >= 30) {
            ExtensionVersions.getExtensionVersion(33)
        }
        if (sdk >= 30) {
            ExtensionVersions.getExtensionVersion(1000000)
        }
    }

    /**
     * True when running on API 33 or newer, or on a preview build whose codename
     * is at or past "Tiramisu".
     */
    @JvmStatic
    fun isAtLeastTiramisu(): Boolean {
        if (Build.VERSION.SDK_INT >= 33) return true
        // On API 32 only a preview build can still count, so release builds are rejected next.
        if (Build.VERSION.SDK_INT < 32) return false
        val codename = Build.VERSION.CODENAME
        // A released API 32 build is below Tiramisu.
        if (codename == "REL") return false
        val a = codename.uppercase(Locale.ROOT)
        // Only BAKLAVA gets a rank, and other codenames compare alphabetically, so UPSIDEDOWNCAKE
        // >= TIRAMISU holds.
        val ea: Int? = if (a == "BAKLAVA") 0 else null
        val b = "Tiramisu".uppercase(Locale.ROOT)
        val eb: Int? = if (b == "BAKLAVA") 0 else null
        return when {
            ea != null && eb != null -> ea >= eb
            ea == null && eb == null -> a >= b
            else -> ea != null
        }
    }
}
