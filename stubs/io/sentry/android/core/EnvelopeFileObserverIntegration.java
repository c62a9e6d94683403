// Stand-in for Sentry's EnvelopeFileObserverIntegration.
package io.sentry.android.core;

import io.sentry.Integration;

public class EnvelopeFileObserverIntegration implements Integration {}
