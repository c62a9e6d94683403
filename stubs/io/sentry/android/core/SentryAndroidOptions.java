// Stand-in for Sentry's SentryAndroidOptions.
package io.sentry.android.core;

import io.sentry.SentryOptions;

public class SentryAndroidOptions extends SentryOptions {}
