// Stand-in for a store key (renamed).
package app.store;

public final class Key {
    public final String name;

    public Key(String name) {
        this.name = name;
    }
}
