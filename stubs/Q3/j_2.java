// Stand-in for a shrunk collections helper: the distinct elements, in first-seen order.
package Q3;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public final class j_2 {
    public static <T> List<T> o(Iterable<T> items) {
        LinkedHashSet<T> distinct = new LinkedHashSet<>();
        for (T item : items) distinct.add(item);
        return new ArrayList<>(distinct);
    }
}
