// Stand-in for Guava's renamed ImmutableList: an unmodifiable copy of its elements.
package com.google.common.collect;

import java.util.AbstractList;
import java.util.Collection;
import java.util.RandomAccess;

public class b0<E> extends AbstractList<E> implements RandomAccess {
    private final Object[] elements;

    public b0(Collection<? extends E> elements) {
        // Null elements are kept here, whereas Guava's ImmutableList rejects them with a
        // NullPointerException.
        this.elements = elements.toArray();
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        return (E) elements[index];
    }

    @Override
    public int size() {
        return elements.length;
    }
}
