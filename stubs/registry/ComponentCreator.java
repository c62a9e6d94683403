// Stand-in for Firebase components' ComponentFactory.
package registry;

import container.ComponentLookup;

public interface ComponentCreator {
    Object createComponent(ComponentLookup container);
}
