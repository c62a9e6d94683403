// Stand-in for a Play services listener entry kept in a request monitor's list.
package tasks;

public final class ListenerEntry {
}
