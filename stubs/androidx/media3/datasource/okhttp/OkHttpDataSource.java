// Stand-in for media3's OkHttpDataSource: a request through the app's OkHttp client with its
// User-Agent and default headers.
package androidx.media3.datasource.okhttp;

import androidx.media3.common.C;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public final class OkHttpDataSource implements HttpDataSource {
    private final Call.Factory callFactory;
    private final String userAgent;
    private final Map<String, String> requestProperties;
    private Response response;
    private InputStream stream;

    private OkHttpDataSource(Call.Factory callFactory, String userAgent, Map<String, String> requestProperties) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.requestProperties = requestProperties;
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        Request.Builder request = new Request.Builder().url(dataSpec.uri.toString());
        for (Map.Entry<String, String> e : requestProperties.entrySet()) {
            request.header(e.getKey(), e.getValue());
        }
        if (userAgent != null) {
            request.header("User-Agent", userAgent);
        }
        try {
            response = callFactory.newCall(request.build()).execute();
        } catch (IOException e) {
            throw new HttpDataSourceException("Unable to connect", e, dataSpec);
        }
        if (!response.isSuccessful()) {
            int code = response.code();
            String message = response.message();
            close();
            // Only code and message are kept; media3's exception also holds the response headers
            // and error body.
            throw new InvalidResponseCodeException(code, message, dataSpec);
        }
        stream = response.body().byteStream();
        return response.body().contentLength();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws HttpDataSourceException {
        try {
            int n = stream.read(buffer, offset, length);
            return n < 0 ? C.RESULT_END_OF_INPUT : n;
        } catch (IOException e) {
            // Unlike media3, the read exception carries no DataSpec.
            throw new HttpDataSourceException("Read failed", e, null);
        }
    }

    @Override
    public void close() {
        if (response != null) {
            response.close();
            response = null;
        }
    }

    public static final class Factory implements HttpDataSource.Factory {
        private final Call.Factory callFactory;
        private final Map<String, String> defaultRequestProperties = new HashMap<>();
        private String userAgent;

        public Factory(Call.Factory callFactory) {
            this.callFactory = callFactory;
        }

        public Factory setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        @Override
        public Factory setDefaultRequestProperties(Map<String, String> defaultRequestProperties) {
            this.defaultRequestProperties.clear();
            this.defaultRequestProperties.putAll(defaultRequestProperties);
            return this;
        }

        @Override
        public OkHttpDataSource createDataSource() {
            return new OkHttpDataSource(callFactory, userAgent, new HashMap<>(defaultRequestProperties));
        }
    }
}
