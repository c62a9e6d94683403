// Stand-in for media3's AudioRendererEventListener and its EventDispatcher (renamed static h: the
// posted input-format-changed event).
package androidx.media3.exoplayer.audio;

import android.os.Handler;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.DecoderReuseEvaluation;

public interface AudioRendererEventListener {
    void onAudioInputFormatChanged(Format format, DecoderReuseEvaluation decoderReuseEvaluation);

    final class EventDispatcher {
        public final AudioRendererEventListener listener;

        /**
         * The handler is ignored here; media3's dispatcher posts each event through it rather than
         * calling the listener directly.
         */
        public EventDispatcher(Handler handler, AudioRendererEventListener listener) {
            this.listener = listener;
        }

        public static void h(EventDispatcher dispatcher, Format format, DecoderReuseEvaluation evaluation) {
            dispatcher.listener.onAudioInputFormatChanged(format, evaluation);
        }
    }
}
