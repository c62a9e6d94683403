// Stand-in for androidx.concurrent's ResolvableFuture: a ResultFuture anyone may set.
package futures;

public final class SettableResultFuture extends ResultFuture {
    @Override
    public boolean set(Object value) {
        return super.set(value);
    }

    @Override
    public boolean setException(Throwable error) {
        return super.setException(error);
    }
}
