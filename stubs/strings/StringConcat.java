// Stand-in for Kotlin's string-building helper: appends the parts and returns the text.
package strings;

public final class StringConcat {
    public static String concat(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
