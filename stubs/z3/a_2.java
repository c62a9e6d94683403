// Stand-in for a renamed plug-in holder of a pending Flutter result (a).
package z3;

import io.flutter.plugin.common.MethodChannel;

public final class a_2 {
    public final MethodChannel.Result a;

    public a_2(MethodChannel.Result result) {
        a = result;
    }
}
