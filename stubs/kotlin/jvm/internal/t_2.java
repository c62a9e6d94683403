// Stand-in for Kotlin's array iterator helper (ArrayIteratorKt.iterator).
package kotlin.jvm.internal;

import java.util.Arrays;
import java.util.Iterator;

public final class t_2 {
    public static <T> Iterator<T> e(T[] array) {
        return Arrays.asList(array).iterator();
    }
}
