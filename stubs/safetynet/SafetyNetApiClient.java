// Stand-in for SafetyNetClient (a GoogleApi): its context, api, options and settings.
package safetynet;

import android.content.Context;
import com.google.android.gms.common.api.e_2;

public class SafetyNetApiClient {
    public final Context context;
    public final Object activity;
    public final Object api;
    public final Object options;
    public final e_2 settings;

    public SafetyNetApiClient(Context context, Object activity, Object api, Object options, e_2 settings) {
        this.context = context;
        this.activity = activity;
        this.api = api;
        this.options = options;
        this.settings = settings;
    }
}
