// Stand-in for Firebase components' OptionalProvider: EMPTY until provided, handler is told then.
package components;

import providers.ValueProvider;

public class SettableProvider implements ValueProvider {
    public static final ValueProvider EMPTY = () -> null;
    public volatile ValueProvider delegate = EMPTY;
    public Object handler;

    @Override
    public Object get() {
        return delegate.get();
    }
}
