// Stand-in for AndroidX Fragment: the shared-element callback set for entering.
package androidx.fragment.app;

import android.app.SharedElementCallback;

public class Fragment {
    private SharedElementCallback enterTransitionCallback;

    public SharedElementCallback getEnterTransitionCallback() {
        return enterTransitionCallback;
    }

    public void setEnterSharedElementCallback(SharedElementCallback callback) {
        enterTransitionCallback = callback;
    }
}
