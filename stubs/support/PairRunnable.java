// Stand-in for a renamed lambda class of Firebase App Check: kind 5 stores a token in its
// controller's preferences.
package support;

import tokencheck.ParsedToken;
import tokencheck.TokenController;

public final class PairRunnable implements Runnable {
    private final Object first;
    private final Object second;
    private final int kind;

    public PairRunnable(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        ParsedToken token = (ParsedToken) second;
        ((TokenController) first).storage.edit()
                .putString("com.google.firebase.appcheck.TOKEN_TYPE", "DEFAULT_APP_CHECK_TOKEN")
                .putString("com.google.firebase.appcheck.APP_CHECK_TOKEN", token.token)
                .apply();
    }
}
