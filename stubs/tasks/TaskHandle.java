// Stand-in for Play services' Task as its listeners see it (resultOrThrow is getResult(Class)).
package tasks;

public interface TaskHandle {
    <X extends Throwable> Object resultOrThrow(Class<X> type) throws X;
}
