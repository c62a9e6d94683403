// Stand-in for Guava's renamed ListenableFuture as the shrunk libraries see it.
package com.google.common.util.concurrent;

public interface A_2 extends ListenableFuture<Object> {
}
