// Stand-in for emoji2's EmojiTextWatcher: while enabled and emoji data is loaded, edited text is
// processed; loadCallback is its pending wait for the data.
package app.emoji;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import app.emojisupport.EmojiRegistry;

public class TextWatcherState implements TextWatcher {
    public final EditText editText;
    public boolean enabled = true;
    public Object loadCallback;

    public TextWatcherState(EditText editText) {
        this.editText = editText;
    }

    /** Processes the whole text once the data has loaded. */
    public static void updateState(EditText editText, int loadState) {
        if (loadState == EmojiRegistry.LOAD_STATE_SUCCEEDED) {
            EmojiRegistry.get().process(editText.getEditableText());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (enabled && EmojiRegistry.get().getLoadState() == EmojiRegistry.LOAD_STATE_SUCCEEDED) {
            EmojiRegistry.get().process(s);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
