/*
 * A listener called with no arguments; TaskListenerAdapter calls it for a canceled task.
 */
package app.tasks2;

public interface OnCanceledListener {
  void onCanceled();
}
