// Stand-in for Firebase components' OptionalProvider: EMPTY until provided, handler is told then.
package components;

import java.util.function.Consumer;
import providers.ValueProvider;

public class SettableProvider implements ValueProvider {
    public static final ValueProvider EMPTY = () -> null;
    public volatile ValueProvider delegate = EMPTY;
    public Consumer<ValueProvider> handler;

    @Override
    public Object get() {
        return delegate.get();
    }
}
