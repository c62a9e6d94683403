// Stand-in for Camera2's renamed presence source: its camera manager (g) and the last refresh (f).
package s;

import java.util.List;

public class F_2 {
    public final Object g;
    public List<z.p> cameras;
    public Throwable error;

    public F_2(t.n_2 manager) {
        g = manager;
    }

    public void f(List<z.p> cameras, Throwable error) {
        this.cameras = cameras;
        this.error = error;
    }
}
