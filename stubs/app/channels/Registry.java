// Stand-in for a registry of subscriptions by key (renamed).
package app.channels;

import java.util.HashMap;

public class Registry extends HashMap<Object, Subscription> {
}
