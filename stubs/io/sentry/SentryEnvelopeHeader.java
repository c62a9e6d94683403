// Stand-in for Sentry's SentryEnvelopeHeader: the event id (a) and the header as read.
package io.sentry;

import io.sentry.protocol.t_2;
import org.json.JSONObject;

public final class SentryEnvelopeHeader {
    public final t_2 a;
    final JSONObject json;

    SentryEnvelopeHeader(JSONObject json) {
        this.json = json;
        a = json.has("event_id") ? new t_2(json.optString("event_id")) : null;
    }
}
