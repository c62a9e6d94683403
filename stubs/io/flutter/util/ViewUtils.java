// Stand-in for the Flutter embedding's ViewUtils: a depth-first walk of a view tree.
package io.flutter.util;

import android.view.View;
import android.view.ViewGroup;

public final class ViewUtils {
    public interface ViewVisitor {
        boolean run(View view);
    }

    /** True when the visitor accepts the view or one below it. */
    public static boolean traverseHierarchy(View root, ViewVisitor visitor) {
        if (root == null) {
            return false;
        }
        if (visitor.run(root)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (traverseHierarchy(group.getChildAt(i), visitor)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True when the view is an instance of one of the types. */
    public static boolean b(Class<?>[] types, View view) {
        for (Class<?> type : types) {
            if (type.isInstance(view)) {
                return true;
            }
        }
        return false;
    }
}
