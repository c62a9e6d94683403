// Stand-in for the debug provider's exchange call (kind 0): posts the request, reads the App Check
// token and its "ttl" ("3600s") from the reply.
package debugtoken;

import java.io.IOException;
import java.util.concurrent.Callable;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;
import tokencheck.ParsedToken;

public final class TokenCall implements Callable<Object> {
    private final DebugTokenProvider provider;
    private final TokenRequest request;
    private final int kind;

    public TokenCall(DebugTokenProvider provider, TokenRequest request, int kind) {
        this.provider = provider;
        this.request = request;
        this.kind = kind;
    }

    @Override
    public Object call() throws Exception {
        Request post = new Request.Builder().url(provider.exchangeUrl)
                .post(RequestBody.create(request.toJson(), MediaType.get("application/json"))).build();
        try (Response response = provider.client.newCall(post).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Error returned from API. code: " + response.code());
            }
            JSONObject body = new JSONObject(response.body().string());
            String ttl = body.getString("ttl");
            long seconds = Long.parseLong(ttl.endsWith("s") ? ttl.substring(0, ttl.length() - 1) : ttl);
            return new ParsedToken(body.getString("token"), seconds * 1000L, System.currentTimeMillis());
        }
    }
}
