// Stand-in for App Check's DefaultAppCheckToken: a token with when it was received and how long it
// lasts.
package appcheck;

import appcheckapi.BaseToken;
import org.json.JSONException;
import org.json.JSONObject;

public class StoredToken extends BaseToken {
    private final String token;
    private final long receivedAt;
    private final long expiresIn;

    public StoredToken(String token, long receivedAt, long expiresIn) {
        this.token = token;
        this.receivedAt = receivedAt;
        this.expiresIn = expiresIn;
    }

    /** Null when the JSON cannot be read. */
    public static StoredToken fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            return new StoredToken(o.getString("token"), o.getLong("receivedAt"), o.getLong("expiresIn"));
        } catch (JSONException e) {
            return null;
        }
    }

    public static StoredToken fromRawToken(String raw) {
        return new StoredToken(raw, System.currentTimeMillis(), 0L);
    }

    @Override
    public String getToken() {
        return token;
    }

    public long getReceivedAt() {
        return receivedAt;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
