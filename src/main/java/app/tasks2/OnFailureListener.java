/*
 * A listener that gets the exception; kind 2 adapters call it only for failed tasks.
 */
package app.tasks2;

public interface OnFailureListener {
  void onFailure(Exception e);
}
