// Stand-in for Firebase App Check's DefaultAppCheckToken: the raw JWT, when it was received and how
// long it lives (ms).
package tokencheck;

import android.util.Base64;
import java.nio.charset.StandardCharsets;
import org.json.JSONException;
import org.json.JSONObject;
import tokenapi.AppToken;

public class ParsedToken extends AppToken {
    public final String token;
    public final long expiresIn;
    public final long receivedAt;

    public ParsedToken(String token, long expiresIn, long receivedAt) {
        this.token = token;
        this.expiresIn = expiresIn;
        this.receivedAt = receivedAt;
    }

    /** Reads the lifetime from the JWT's iat and exp claims (seconds); received now. */
    public static ParsedToken fromRaw(String raw) {
        try {
            String[] parts = raw.split("\\.");
            JSONObject claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), StandardCharsets.UTF_8));
            long lifetime = (claims.getLong("exp") - claims.getLong("iat")) * 1000L;
            return new ParsedToken(raw, lifetime, System.currentTimeMillis());
        } catch (JSONException | RuntimeException e) {
            throw new IllegalArgumentException("Invalid App Check token", e);
        }
    }
}
