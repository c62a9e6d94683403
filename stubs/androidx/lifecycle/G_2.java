// Stand-in for Lifecycle's renamed LiveData: keeps a value and calls its observers with each new one.
package androidx.lifecycle;

import java.util.concurrent.CopyOnWriteArraySet;

public class G_2 {
    private final CopyOnWriteArraySet<H_2> observers = new CopyOnWriteArraySet<>();
    private Object value;
    private boolean hasValue;

    public void observeForever(H_2 observer) {
        if (observers.add(observer) && hasValue) {
            observer.onChanged(value);
        }
    }

    public void removeObserver(H_2 observer) {
        observers.remove(observer);
    }

    /**
     * Runs on any thread here and sets no version, unlike LiveData, whose setValue throws off the
     * main thread.
     */
    public void setValue(Object newValue) {
        value = newValue;
        hasValue = true;
        for (H_2 observer : observers) {
            observer.onChanged(newValue);
        }
    }

    public boolean hasActiveObservers() {
        return !observers.isEmpty();
    }

    public Object getValue() {
        return value;
    }
}
