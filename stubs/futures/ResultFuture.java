// Stand-in for androidx.concurrent's AbstractResolvableFuture: a future completed once by its owner.
package futures;

import com.google.common.util.concurrent.AbstractFuture;

public abstract class ResultFuture extends AbstractFuture<Object> {
}
