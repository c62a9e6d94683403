// Stand-in for media3's AudioManagerCompat: the AudioManager, fetched once off the main thread.
package androidx.media3.common.audio;

import android.content.Context;
import android.media.AudioManager;
import androidx.media3.common.util.ConditionVariable;

public final class AudioManagerCompat {
    public static volatile AudioManager audioManager;

    public static void a(Context context, ConditionVariable ready) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        ready.open();
    }
}
