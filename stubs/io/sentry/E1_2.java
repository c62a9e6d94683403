// Stand-in for Sentry's SentryOptions under its renamed name.
package io.sentry;

public class E1_2 extends SentryOptions {
}
