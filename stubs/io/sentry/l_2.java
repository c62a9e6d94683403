// Stand-in for a renamed Sentry callback taking an N1_2 (i).
package io.sentry;

public interface l_2 {
    void i(N1_2 value);
}
