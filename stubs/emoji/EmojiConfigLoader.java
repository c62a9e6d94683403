// Stand-in for EmojiCompatInitializer's BackgroundDefaultLoader: the context it loads the config for.
package emoji;

import android.content.Context;

public final class EmojiConfigLoader {
    public final Context context;

    public EmojiConfigLoader(Context context) {
        this.context = context;
    }
}
