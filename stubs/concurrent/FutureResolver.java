// Stand-in for CallbackToFutureAdapter.Resolver: keeps the completer, returns a label for the future.
package concurrent;

public interface FutureResolver {
    Object callback(FutureCompleter completer) throws Exception;
}
