// Stand-in for Play services tasks' OnSuccessListener.
package tasks;

public interface SuccessListener {
    void onSuccess(Object result);
}
