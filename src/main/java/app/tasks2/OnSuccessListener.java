package app.tasks2;

/**
 * Called only for successful tasks, with the result.
 */
public interface OnSuccessListener {
  void onSuccess(Object result);
}
