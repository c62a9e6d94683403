// Stand-in for Sentry's HttpConnection: posts a gzipped envelope with OkHttp to the request URL.
package io.sentry.transport;

import io.sentry.Hint;
import io.sentry.RequestDetails;
import io.sentry.SentryEnvelope;
import io.sentry.SentryOptions;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.GZIPOutputStream;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpConnection {
    protected final SentryOptions options;
    protected final RequestDetails requestDetails;
    protected final RateLimiter rateLimiter;
    protected final OkHttpClient client;

    public HttpConnection(SentryOptions options, RequestDetails requestDetails, RateLimiter rateLimiter,
            OkHttpClient client) {
        this.options = options;
        this.requestDetails = requestDetails;
        this.rateLimiter = rateLimiter;
        this.client = client;
    }

    /** True when the server answers 2xx. */
    public boolean send(SentryEnvelope envelope, Hint hint) throws IOException {
        // The hint is ignored and a boolean comes back; Sentry's HttpConnection.send takes only
        // the envelope and returns a TransportResult.
        return post(client, envelope);
    }

    protected boolean post(OkHttpClient client, SentryEnvelope envelope) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            options.serializer.a(envelope, gzip);
        }
        Request.Builder request = new Request.Builder().url(requestDetails.url)
                .post(RequestBody.create(bytes.toByteArray(), MediaType.get("application/x-sentry-envelope")))
                .header("Content-Encoding", "gzip")
                .header("Accept", "application/json");
        for (Map.Entry<String, String> header : requestDetails.headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        try (Response response = client.newCall(request.build()).execute()) {
            // Only Retry-After reaches the limiter here, while Sentry's HttpConnection also passes
            // the X-Sentry-Rate-Limits header to its RateLimiter.
            rateLimiter.update(response.code(), response.header("Retry-After"));
            return response.isSuccessful();
        }
    }
}
