/*
 * Holds two shared executor instances; TaskCompletionSource uses defaultExecutor for its token
 * listener.
 */
package app.tasks2;

import executors.DefaultExecutor;
import executors.InlineExecutor;

public abstract class TaskDefaults {
  public static final DefaultExecutor defaultExecutor = new DefaultExecutor(3);
  public static final InlineExecutor defaultCallback = new InlineExecutor(2);
}
