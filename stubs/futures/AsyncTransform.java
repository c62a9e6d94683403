// Stand-in for androidx.camera's AsyncFunction: maps a value to a future.
package futures;

import com.google.common.util.concurrent.A_2;
import com.google.common.util.concurrent.q_2;

public interface AsyncTransform extends q_2 {
    @Override
    A_2 apply(Object input) throws Exception;
}
