// Stand-in for a shared key/value holder that hands a map entry on to an output target.
package shared;

import java.util.Map;
import render.OutputTarget;

public final class ValuePair {
    public Object first;
    public Object second;

    public void applyEntry(OutputTarget target, Map.Entry<?, ?> entry) {
        first = entry.getKey();
        second = entry.getValue();
        target.set(first, second);
    }
}
