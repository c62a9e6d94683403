// Stand-in for Sentry's renamed ObjectQueue: a queue of elements, added with R.
package io.sentry.cache.tape;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class e_2<T> implements Iterable<T> {
    private final ConcurrentLinkedQueue<T> items = new ConcurrentLinkedQueue<>();

    public void R(T item) throws IOException {
        items.add(item);
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }
}
