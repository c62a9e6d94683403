// Stand-in for EmojiCompat's renamed DefaultEmojiCompatConfig: a finds the system emoji font
// provider and gives its font config, or null when the device has none.
package com.google.android.gms.internal.mlkit_vision_barcode;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import fonts.FontLoader;

public final class J7 {
    public final FontLoader loader;

    private J7(FontLoader loader) {
        this.loader = loader;
    }

    public static J7 a(Context context) {
        Intent intent = new Intent("androidx.content.action.LOAD_EMOJI_FONT");
        for (ResolveInfo info : context.getPackageManager().queryIntentContentProviders(intent, 0)) {
            ProviderInfo provider = info.providerInfo;
            if (provider != null && provider.applicationInfo != null
                    && (provider.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return new J7(new FontLoader(context, provider.authority));
            }
        }
        return null;
    }
}
