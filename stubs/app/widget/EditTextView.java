// Stand-in for emoji2's EmojiEditText.
package app.widget;

import android.content.Context;
import android.widget.EditText;

public class EditTextView extends EditText {
    /**
     * No emoji helper setup, unlike EmojiEditText.
     */
    public EditTextView(Context context) {
        super(context);
    }
}
