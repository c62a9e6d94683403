// Stand-in for emoji2's EmojiEditTextHelper: impl is its per-API helper.
package app.edittext;

import android.widget.EditText;
import app.textsupport.HelperImpl;

public class EditTextHelper {
    public final Object impl;

    public EditTextHelper(EditText editText) {
        impl = new HelperImpl(editText);
    }
}
