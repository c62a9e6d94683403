// Stand-in for Firebase App Check's AppCheckListener marker (the plug-in's listener holds its handler).
package tokenapi;

public interface TokenListener {
}
