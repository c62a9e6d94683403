// Stand-in for a renamed media3-session list: the media button preferences a notification shows.
package androidx.media3.session;

import java.util.ArrayList;
import java.util.Collection;

public final class Q_2<E> extends ArrayList<E> {
    public Q_2(Collection<? extends E> elements) {
        super(elements);
    }
}
