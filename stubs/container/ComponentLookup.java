// Stand-in for Firebase components' ComponentContainer: instances registered by key, sets of them
// by key, providers that look up on demand.
package container;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import registry.QualifiedKey;

public class ComponentLookup {
    private final Map<QualifiedKey, Object> instances = new HashMap<>();
    private final Map<QualifiedKey, Set<Object>> sets = new HashMap<>();

    public void put(QualifiedKey key, Object instance) {
        instances.put(key, instance);
    }

    public void addToSet(QualifiedKey key, Object instance) {
        sets.computeIfAbsent(key, k -> new HashSet<>()).add(instance);
    }

    public Object get(Class<?> type) {
        return getQualified(QualifiedKey.of(type));
    }

    public Object getQualified(QualifiedKey key) {
        return instances.get(key);
    }

    public Set<Object> setOf(QualifiedKey key) {
        Set<Object> set = sets.get(key);
        return set == null ? Collections.emptySet() : Collections.unmodifiableSet(set);
    }

    public Supplier<Object> providerOf(Class<?> type) {
        return () -> get(type);
    }
}
