// Stand-in for Sentry's SentryEnvelopeItem: header (a), payload, and the event it holds (e).
package io.sentry;

import java.nio.charset.StandardCharsets;
import org.json.JSONObject;

public final class SentryEnvelopeItem {
    public final SentryEnvelopeItemHeader a;
    final byte[] data;

    SentryEnvelopeItem(SentryEnvelopeItemHeader header, byte[] data) {
        a = header;
        this.data = data;
    }

    public SentryEvent e(JsonSerializer serializer) throws Exception {
        return a.S == n1_2.Event ? new SentryEvent(new JSONObject(new String(data, StandardCharsets.UTF_8))) : null;
    }
}
