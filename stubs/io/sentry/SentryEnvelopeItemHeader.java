// Stand-in for Sentry's SentryEnvelopeItemHeader: the item type (S) and the header as read.
package io.sentry;

import org.json.JSONObject;

public final class SentryEnvelopeItemHeader {
    public final n1_2 S;
    final JSONObject json;

    SentryEnvelopeItemHeader(JSONObject json) {
        this.json = json;
        S = n1_2.of(json.optString("type"));
    }
}
