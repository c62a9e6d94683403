// Stand-in for Sentry's SentryOptions: the settings Sentry's classes and the app's transport read.
package io.sentry;

import io.sentry.android.core.P_2;
import io.sentry.transport.ITransportGate;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SentryOptions {
    public String dsn;
    public String cacheDirPath;
    public String spotlightConnectionUrl;
    public long flushTimeoutMillis = 15000;
    public long shutdownTimeoutMillis = 2000;
    public int maxQueueSize = 30;
    public ILogger logger = new P_2();
    public final JsonSerializer serializer = new JsonSerializer();
    public final EnvelopeReader envelopeReader = new EnvelopeReader(serializer);
    public final IConnectionStatusProvider connectionStatusProvider = new IConnectionStatusProvider();
    public ITransportGate transportGate = () -> true;
    public final List<Integration> integrations = new CopyOnWriteArrayList<>();
    public ITransportFactory transportFactory;

    /**
     * Returns the logger as set; Sentry's options wrap a set logger so it prints only with debug
     * on.
     */
    public ILogger getLogger() {
        return logger;
    }

    public String getOutboxPath() {
        return cacheDirPath == null ? null : cacheDirPath + File.separator + "outbox";
    }
}
