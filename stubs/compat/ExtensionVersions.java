// Stand-in for androidx.core's SDK extension lookup (API 30+).
package compat;

import android.os.ext.SdkExtensions;

public final class ExtensionVersions {
    public static int getExtensionVersion(int sdk) {
        return SdkExtensions.getExtensionVersion(sdk);
    }
}
