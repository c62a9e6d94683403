// Stand-in for Sentry's SentryLevel under its renamed name.
package io.sentry

typealias o1_2 = SentryLevel
