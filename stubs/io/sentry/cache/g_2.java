// Stand-in for Sentry's renamed PersistingScopeObserver: scope values as JSON files under the cache
// dir's .scope-cache (q writes, n deletes), and the breadcrumb queue made on first use (b.a()).
package io.sentry.cache;

import io.sentry.SentryLevel;
import io.sentry.SentryOptions;
import io.sentry.cache.tape.e_2;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public final class g_2 {
    public static final class Lazy {
        private Object value;

        public synchronized Object a() {
            if (value == null) value = new e_2<Object>();
            return value;
        }
    }

    public final SentryOptions a;
    public final Lazy b = new Lazy();

    public g_2(SentryOptions options) {
        a = options;
    }

    public void q(String fileName, Object value) {
        File file = file(fileName);
        file.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            a.serializer.b(value, writer);
        } catch (Exception e) {
            a.logger.d(SentryLevel.ERROR, "Error persisting entity: " + fileName, e);
        }
    }

    public void n(String fileName) {
        file(fileName).delete();
    }

    private File file(String fileName) {
        return new File(new File(a.cacheDirPath, ".scope-cache"), fileName);
    }
}
