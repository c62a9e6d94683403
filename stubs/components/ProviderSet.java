// Stand-in for Firebase components' LazySet: providers queue until the set is first read.
package components;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import providers.ValueProvider;

public class ProviderSet implements ValueProvider {
    public volatile Set<Object> values;
    public final Set<ValueProvider> pendingProviders = ConcurrentHashMap.newKeySet();

    public ProviderSet(Set<ValueProvider> providers) {
        pendingProviders.addAll(providers);
    }

    @Override
    public synchronized Object get() {
        if (values == null) {
            values = ConcurrentHashMap.newKeySet();
            for (ValueProvider p : pendingProviders) {
                values.add(p.get());
            }
            pendingProviders.clear();
        }
        return Collections.unmodifiableSet(new HashSet<>(values));
    }
}
