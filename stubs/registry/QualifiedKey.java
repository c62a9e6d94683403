// Stand-in for Firebase components' Qualified: a type with an optional qualifier annotation.
package registry;

import java.util.Objects;

public final class QualifiedKey {
    public final Class<?> qualifier;
    public final Class<?> type;

    /**
     * Accepts any class as qualifier, while Firebase's Qualified takes only annotation types.
     */
    public QualifiedKey(Class<?> qualifier, Class<?> type) {
        this.qualifier = qualifier;
        this.type = type;
    }

    public static QualifiedKey of(Class<?> type) {
        return new QualifiedKey(Unqualified.class, type);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QualifiedKey && ((QualifiedKey) o).qualifier == qualifier && ((QualifiedKey) o).type == type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(qualifier, type);
    }

    private @interface Unqualified {
    }
}
