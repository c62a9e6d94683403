// Stand-in for Sentry's SentryEvent: event id (a), contexts (c), tags (U) and user (Y).
package io.sentry;

import io.sentry.protocol.E_2;
import io.sentry.protocol.c_2;
import io.sentry.protocol.t_2;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public final class SentryEvent {
    public t_2 a;
    public c_2 c = new c_2();
    public Map<String, String> U;
    public E_2 Y;

    /**
     * Reads only the event id, contexts, tags and user id; Sentry's deserializer fills every other
     * event field too.
     */
    SentryEvent(JSONObject json) {
        a = json.has("event_id") ? new t_2(json.optString("event_id")) : null;
        JSONObject contexts = json.optJSONObject("contexts");
        if (contexts != null) c.putAll(JsonSerializer.map(contexts));
        JSONObject tags = json.optJSONObject("tags");
        if (tags != null) {
            U = new HashMap<>();
            for (Map.Entry<String, Object> tag : JsonSerializer.map(tags).entrySet()) {
                U.put(tag.getKey(), String.valueOf(tag.getValue()));
            }
        }
        JSONObject user = json.optJSONObject("user");
        if (user != null) {
            Y = new E_2();
            Y.c = user.optString("id", null);
        }
    }
}
