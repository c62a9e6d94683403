// Stand-in for Guava's renamed AsyncFunction.
package com.google.common.util.concurrent;

public interface q_2 extends AsyncFunction<Object, Object> {
}
