// Stand-in for Sentry's EnvelopeReader: reads an envelope through the serializer.
package io.sentry;

import java.io.IOException;
import java.io.InputStream;

public final class EnvelopeReader {
    private final JsonSerializer serializer;

    public EnvelopeReader(JsonSerializer serializer) {
        this.serializer = serializer;
    }

    public c1_2 read(InputStream stream) throws IOException {
        return serializer.d(stream);
    }
}
