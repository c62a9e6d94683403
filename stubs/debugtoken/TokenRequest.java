// Stand-in for Firebase App Check's ExchangeDebugTokenRequest.
package debugtoken;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenRequest {
    public final String debugToken;

    public TokenRequest(String debugToken) {
        this.debugToken = debugToken;
    }

    public String toJson() throws JSONException {
        return new JSONObject().put("debug_token", debugToken).toString();
    }
}
