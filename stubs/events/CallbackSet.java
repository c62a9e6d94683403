// Stand-in for a set of callbacks (renamed).
package events;

import java.util.concurrent.CopyOnWriteArraySet;

public class CallbackSet extends CopyOnWriteArraySet<Object> {
}
