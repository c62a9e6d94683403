// Stand-in for Guava's renamed SettableFuture: set, setException and setFuture open to its owner.
package com.google.common.util.concurrent;

public class G_2 extends AbstractFuture<Object> implements A_2 {
    @Override
    public boolean set(Object value) {
        return super.set(value);
    }

    @Override
    public boolean setException(Throwable error) {
        return super.setException(error);
    }

    @Override
    public boolean setFuture(ListenableFuture<?> future) {
        return super.setFuture(future);
    }
}
