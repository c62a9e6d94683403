// Stand-in for Kotlin's renamed string helpers (k4.n_2): v is CharSequence.isBlank.
package k4;

public final class n_2 {
    private n_2() {
    }

    public static boolean v(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) return false;
        }
        return true;
    }
}
