// Stand-in for Kotlin's Charsets: DEFAULT is UTF-8.
package strings;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class TextCharsets {
    public static final Charset DEFAULT = StandardCharsets.UTF_8;
}
