// Stand-in for Sentry's renamed Breadcrumb.
package io.sentry;

public final class d_2 {
    public final String message;

    public d_2(String message) {
        this.message = message;
    }
}
