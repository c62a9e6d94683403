package app.tasks2;

/**
 * What a task's listener queue hands the finished task to.
 */
public interface TaskCallback {
  void onComplete(Task task);
}
