// Stand-in for AppCompatTextHelper's font callback target: sets the loaded typeface on its view.
package fonts;

import android.graphics.Typeface;
import android.widget.TextView;
import java.lang.ref.WeakReference;

public class TypefaceTarget {
    private final WeakReference<TextView> view;

    public TypefaceTarget(TextView view) {
        this.view = new WeakReference<>(view);
    }

    public void applyTypeface(Typeface typeface) {
        TextView v = view.get();
        if (v != null) {
            v.setTypeface(typeface);
        }
    }
}
