// Stand-in for Firebase's event-bus subscriber (renamed).
package app.events;

public interface Listener {
}
