// Stand-in for a closeable resource of the coroutines channel code (renamed).
package app.channels;

public class Resource {
    public boolean closed;

    public void close() {
        closed = true;
    }
}
