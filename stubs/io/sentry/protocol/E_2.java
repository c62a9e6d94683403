// Stand-in for Sentry's renamed User, with its id (c).
package io.sentry.protocol;

public final class E_2 {
    public String c;
}
