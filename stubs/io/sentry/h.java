// Stand-in for Sentry's renamed DataCategory.
package io.sentry;

public enum h { All }
