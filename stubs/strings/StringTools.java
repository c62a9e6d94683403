// Stand-in for Kotlin's string extension helpers (StringsKt).
package strings;

public final class StringTools {
    public static boolean endsWith(String text, String suffix) {
        return text.endsWith(suffix);
    }
}
