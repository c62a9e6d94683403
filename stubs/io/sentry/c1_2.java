// Stand-in for Sentry's SentryEnvelope under its renamed name.
package io.sentry;

public class c1_2 extends SentryEnvelope {
    public c1_2(SentryEnvelopeHeader header, Iterable<SentryEnvelopeItem> items) {
        super(header, items);
    }
}
