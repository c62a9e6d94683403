// Stand-in for media3's FlagSet: a set of int flags.
package androidx.media3.common;

import java.util.TreeSet;

public final class FlagSet {
    private final TreeSet<Integer> flags;

    private FlagSet(TreeSet<Integer> flags) {
        this.flags = flags;
    }

    public boolean contains(int flag) {
        return flags.contains(flag);
    }

    public static final class Builder {
        private final TreeSet<Integer> flags = new TreeSet<>();

        public Builder add(int flag) {
            flags.add(flag);
            return this;
        }

        /**
         * Can be called again here; media3's FlagSet.Builder allows only one build.
         */
        public FlagSet build() {
            return new FlagSet(new TreeSet<>(flags));
        }
    }
}
