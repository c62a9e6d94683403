// Stand-in for Firebase App Check's AppCheckToken.
package appcheckapi;

public abstract class BaseToken {
    public abstract String getToken();
}
