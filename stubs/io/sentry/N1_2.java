// Stand-in for a renamed Sentry value handed to an l_2.
package io.sentry;

public class N1_2 {}
