// Stand-in for a Play services request listener tracked by a request monitor.
package camera2;

public interface RequestListener {
}
