// Stand-in for CallbackToFutureAdapter.Resolver: attach keeps the completer and labels the future.
package app.futures;

public interface CompleterResolver {
    Object attach(TaskCallback completer);
}
