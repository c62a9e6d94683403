// Stand-in for Sentry's renamed Contexts: a map of context name to context.
package io.sentry.protocol;

import java.util.concurrent.ConcurrentHashMap;

public final class c_2 extends ConcurrentHashMap<String, Object> {}
