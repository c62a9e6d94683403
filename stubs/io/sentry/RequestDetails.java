// Stand-in for Sentry's RequestDetails: the envelope URL and auth header resolved from the DSN.
package io.sentry;

import java.net.URI;
import java.util.Collections;
import java.util.Map;

public final class RequestDetails {
    public final String url;
    public final Map<String, String> headers;

    public RequestDetails(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    /** https://KEY@HOST[:PORT][/PATH]/PROJECT gives HOST[:PORT][/PATH]/api/PROJECT/envelope/. */
    public static RequestDetails resolve(SentryOptions options) {
        URI dsn = URI.create(options.dsn);
        String path = dsn.getPath();
        int slash = path.lastIndexOf('/');
        String project = path.substring(slash + 1);
        if (dsn.getUserInfo() == null || dsn.getHost() == null || project.isEmpty()) {
            throw new IllegalArgumentException("Invalid DSN");
        }
        // Any secret after the colon is dropped; Sentry's resolver puts it in the auth header as
        // sentry_secret.
        String key = dsn.getUserInfo().split(":")[0];
        String url = dsn.getScheme() + "://" + dsn.getHost() + (dsn.getPort() < 0 ? "" : ":" + dsn.getPort())
                + path.substring(0, slash) + "/api/" + project + "/envelope/";
        return new RequestDetails(url, Collections.singletonMap("X-Sentry-Auth",
                "Sentry sentry_version=7,sentry_client=sentry.java.android,sentry_key=" + key));
    }
}
