// Stand-in for Sentry's SubmissionResult hint under its renamed name.
package io.sentry.hints;

public interface l_2 extends SubmissionResult {}
