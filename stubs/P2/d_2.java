// Stand-in for Firebase's ComponentFactory: creates a component from its container.
package P2;

import u2.p;

public interface d_2 {
    Object i(p container);
}
