// Stand-in for Firebase App Check's AppCheckToken.
package tokenapi;

public abstract class AppToken {
}
