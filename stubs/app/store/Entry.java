// Stand-in for a store entry (renamed): value is the current one, saved the one last flushed.
package app.store;

public class Entry {
    public Object value;
    public Object saved;

    public Entry(Object value) {
        this.value = value;
    }
}
