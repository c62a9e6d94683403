// Stand-in for Play services tasks' OnCompleteListener.
package tasks;

public interface CompletionListener {
    void onComplete(TaskHandle task);
}
