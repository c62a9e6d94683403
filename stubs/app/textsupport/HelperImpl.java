// Stand-in for emoji2's EmojiEditTextHelper.HelperInternal19: adds its text watcher to the view.
package app.textsupport;

import android.widget.EditText;
import app.emoji.TextWatcherState;

public class HelperImpl {
    public final Object textWatcher;

    public HelperImpl(EditText editText) {
        TextWatcherState watcher = new TextWatcherState(editText);
        editText.addTextChangedListener(watcher);
        textWatcher = watcher;
    }
}
