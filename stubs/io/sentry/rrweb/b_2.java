// Stand-in for Sentry's RRWeb event: its timestamp.
package io.sentry.rrweb;

public class b_2 {
    public long c;

    public b_2(long c) {
        this.c = c;
    }
}
