// Stand-in for Sentry's SpotlightIntegration: options (a), logger (c), the POST connection for a
// gzipped envelope (e) and its teardown (b).
package io.sentry;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;

public final class SpotlightIntegration {
    public SentryOptions a;
    public ILogger c;

    /**
     * Takes options here; Sentry's integration gets its options and logger when registered with
     * the hub.
     */
    public SpotlightIntegration(SentryOptions options) {
        a = options;
        c = options.logger;
    }

    public static HttpURLConnection e(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
        connection.setConnectTimeout(1000);
        connection.setReadTimeout(1000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Encoding", "gzip");
        connection.setRequestProperty("Content-Type", "application/x-sentry-envelope");
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Connection", "close");
        connection.connect();
        return connection;
    }

    public static void b(HttpURLConnection connection) {
        try {
            connection.getInputStream().close();
        } catch (IOException ignored) {
        } finally {
            connection.disconnect();
        }
    }
}
