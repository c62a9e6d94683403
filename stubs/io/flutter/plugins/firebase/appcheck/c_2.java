// Stand-in for the firebase_app_check plug-in's token listener (renamed): a is its stream handler.
package io.flutter.plugins.firebase.appcheck;

import tokenapi.TokenListener;

public final class c_2 implements TokenListener {
    public final TokenChannelStreamHandler a;

    public c_2(TokenChannelStreamHandler a) {
        this.a = a;
    }
}
