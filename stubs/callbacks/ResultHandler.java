// Stand-in for Kotlin's Function1 as these callers use it.
package callbacks;

public interface ResultHandler {
    Object invoke(Object value);
}
