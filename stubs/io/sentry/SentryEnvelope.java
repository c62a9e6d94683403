// Stand-in for Sentry's SentryEnvelope: a header (a) and its items (b).
package io.sentry;

public class SentryEnvelope {
    public final SentryEnvelopeHeader a;
    public final Iterable<SentryEnvelopeItem> b;

    public SentryEnvelope(SentryEnvelopeHeader header, Iterable<SentryEnvelopeItem> items) {
        a = header;
        b = items;
    }
}
