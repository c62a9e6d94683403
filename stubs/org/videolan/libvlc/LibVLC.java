// Stand-in for LibVLC's LibVLC: keeps the instance options (e.g. --http-user-agent=…) its players read.
package org.videolan.libvlc;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    final List<String> options;
    boolean released;

    public LibVLC(Context context, List<String> options) {
        this.options = new ArrayList<>(options);
    }

    /** The value of a `--name=value` instance option, or null. */
    String option(String name) {
        for (String o : options) {
            if (o.startsWith("--" + name + "=")) {
                return o.substring(name.length() + 3);
            }
        }
        return null;
    }

    public void release() {
        released = true;
    }
}
