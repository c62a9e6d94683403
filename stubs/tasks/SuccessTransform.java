// Stand-in for Play services tasks' SuccessContinuation (convert is then).
package tasks;

public interface SuccessTransform {
    ResultTask convert(Object result) throws Exception;
}
