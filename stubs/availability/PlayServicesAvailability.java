// Stand-in for GoogleApiAvailabilityLight: reads the installed Play services package.
package availability;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PlayServicesAvailability {
    public static PlayServicesAvailability instance = new PlayServicesAvailability();

    /** 0 available, 1 missing, 2 out of date, 3 disabled. */
    public int checkAvailability(Context context, int minVersion) {
        // Unlike Play services' check, no package signature is verified here.
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
        if (info.getLongVersionCode() < minVersion) {
            return 2;
        }
        return info.applicationInfo != null && !info.applicationInfo.enabled ? 3 : 0;
    }
}
