// Stand-in for Guava's ImmutableList.Builder (renamed; a adds one element).
package com.google.common.collect;

import java.util.ArrayList;
import java.util.List;

public final class X_2 {
    private final List<Object> items = new ArrayList<>();

    public X_2 a(Object item) {
        items.add(item);
        return this;
    }

    public ImmutableList<Object> build() {
        return ImmutableList.copyOf(items);
    }
}
