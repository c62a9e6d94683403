// Stand-in for EmojiCompat's FontRequestMetadataLoader: reads the emoji font from the provider on
// its loading executor.
package fonts;

import android.content.Context;
import android.net.Uri;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.Executor;

/**
 * Reads the font's raw bytes from a content URI and passes them on as the metadata, whereas
 * EmojiCompat fetches through FontsContractCompat and builds a MetadataRepo.
 */
public final class FontLoader {
    public final Object lock = new Object();
    public Executor executor;
    private final Context context;
    private final String authority;

    public FontLoader(Context context, String authority) {
        this.context = context;
        this.authority = authority;
    }

    public void load(LoadCallback callback) {
        Executor runOn;
        synchronized (lock) {
            runOn = executor;
        }
        runOn.execute(() -> {
            try (InputStream in = context.getContentResolver().openInputStream(Uri.parse("content://" + authority + "/emoji"))) {
                if (in == null) {
                    throw new IllegalStateException("Emoji font provider returned no font");
                }
                ByteArrayOutputStream font = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    font.write(buffer, 0, n);
                }
                callback.onLoaded(font.toByteArray());
            } catch (Throwable error) {
                callback.onFailed(error);
            }
        });
    }
}
