// Stand-in for Sentry replay's renamed ViewHierarchyNode: its visible rect, masking, colour and
// children; a visits the node and, while the visitor returns true, its children.
package io.sentry.android.replay.viewhierarchy;

import android.graphics.Rect;
import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;

public class e_2 {
    public final Rect visibleRect;
    public final boolean shouldMask;
    public final int color;
    public final List<e_2> children = new ArrayList<>();

    public e_2(Rect visibleRect, boolean shouldMask, int color) {
        this.visibleRect = visibleRect;
        this.shouldMask = shouldMask;
        this.color = color;
    }

    public void a(Function1<? super e_2, Boolean> visitor) {
        if (!visitor.invoke(this)) return;
        for (e_2 child : children) child.a(visitor);
    }
}
