// Stand-in for media3's HttpDataSource: opens a URI over HTTP and reads its body.
package androidx.media3.datasource;

import java.io.IOException;
import java.util.Map;

public interface HttpDataSource {
    /** Opens the request; the length of the body, or -1 when unknown. */
    long open(DataSpec dataSpec) throws HttpDataSourceException;

    /** Reads into buffer; C.RESULT_END_OF_INPUT at the end. */
    int read(byte[] buffer, int offset, int length) throws HttpDataSourceException;

    void close();

    interface Factory {
        HttpDataSource createDataSource();

        Factory setDefaultRequestProperties(Map<String, String> defaultRequestProperties);
    }

    class HttpDataSourceException extends IOException {
        public final DataSpec dataSpec;

        public HttpDataSourceException(String message, IOException cause, DataSpec dataSpec) {
            super(message, cause);
            this.dataSpec = dataSpec;
        }
    }

    /** The server answered with a status outside 2xx. */
    final class InvalidResponseCodeException extends HttpDataSourceException {
        public final int responseCode;

        public InvalidResponseCodeException(int responseCode, String responseMessage, DataSpec dataSpec) {
            super("Response code: " + responseCode + " " + responseMessage, null, dataSpec);
            this.responseCode = responseCode;
        }
    }
}
