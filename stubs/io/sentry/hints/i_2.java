// Stand-in for Sentry's Retryable hint under its renamed name.
package io.sentry.hints;

public interface i_2 extends Retryable {}
