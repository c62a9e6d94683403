// Stand-in for Camera2's renamed capture-result dispatcher: its listeners (b).
package s;

import java.util.HashSet;
import java.util.Set;

public class k_2 {
    public final Set<l_2> b = new HashSet<>();
}
