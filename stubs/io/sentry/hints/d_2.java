// Stand-in for Sentry's renamed Cached hint marker: the envelope comes from disk.
package io.sentry.hints;

public interface d_2 {}
