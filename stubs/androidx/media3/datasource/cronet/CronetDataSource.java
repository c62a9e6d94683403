// Stand-in for media3's CronetDataSource: a request through the Cronet engine's URL connection.
package androidx.media3.datasource.cronet;

import androidx.media3.common.C;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import org.chromium.net.CronetEngine;

public final class CronetDataSource implements HttpDataSource {
    private final Factory factory;
    private HttpURLConnection connection;
    private InputStream stream;

    private CronetDataSource(Factory factory) {
        this.factory = factory;
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        try {
            connection = (HttpURLConnection) factory.engine.openConnection(new URL(dataSpec.uri.toString()));
            factory.defaultRequestProperties.forEach(connection::setRequestProperty);
            if (factory.userAgent != null) {
                connection.setRequestProperty("User-Agent", factory.userAgent);
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                close();
                // The status text is left empty; media3 passes the server's message.
                throw new InvalidResponseCodeException(code, "", dataSpec);
            }
            stream = connection.getInputStream();
            return connection.getContentLengthLong();
        } catch (HttpDataSourceException e) {
            throw e;
        } catch (IOException e) {
            throw new HttpDataSourceException("Unable to connect", e, dataSpec);
        }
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
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    public static final class Factory implements HttpDataSource.Factory {
        private final CronetEngine engine;
        private final Map<String, String> defaultRequestProperties = new HashMap<>();
        private String userAgent;

        /**
         * The executor is ignored; media3 runs Cronet's request callbacks on it, while here a
         * blocking URL connection from the engine is used.
         */
        public Factory(CronetEngine engine, Executor executor) {
            this.engine = engine;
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
        public CronetDataSource createDataSource() {
            return new CronetDataSource(this);
        }
    }
}
