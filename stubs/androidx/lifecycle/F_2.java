// Stand-in for MediatorLiveData.Source (renamed): a is the added LiveData, b the observer its
// changes go to.
package androidx.lifecycle;

public class F_2 implements H_2 {
    public final G_2 a;
    public final H_2 b;

    public F_2(G_2 source, H_2 observer) {
        this.a = source;
        this.b = observer;
    }

    @Override
    public void onChanged(Object value) {
        b.onChanged(value);
    }
}
