/*
 * A listener that receives the Task itself; kind 1 adapters post to it whatever the outcome.
 */
package app.tasks2;

public interface OnCompleteListener {
  void onComplete(Task task);
}
