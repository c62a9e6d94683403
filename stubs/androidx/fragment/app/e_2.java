// Stand-in for Fragment's renamed animation effect: c its info, whose a is the operation it serves.
package androidx.fragment.app;

public class e_2 {
    public final Info c;

    public e_2(H0_2 operation) {
        this.c = new Info(operation);
    }

    public static final class Info {
        public final H0_2 a;

        Info(H0_2 operation) {
            this.a = operation;
        }
    }
}
