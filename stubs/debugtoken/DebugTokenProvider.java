// Stand-in for Firebase App Check's DebugAppCheckProvider: exchanges debug tokens at its endpoint on
// its executor.
package debugtoken;

import java.util.concurrent.Executor;
import okhttp3.OkHttpClient;

public class DebugTokenProvider {
    public final Executor executor;
    public final String exchangeUrl;
    public final OkHttpClient client = new OkHttpClient();

    public DebugTokenProvider(Executor executor, String exchangeUrl) {
        this.executor = executor;
        this.exchangeUrl = exchangeUrl;
    }
}
