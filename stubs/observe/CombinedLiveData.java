// Stand-in for MediatorLiveData: a LiveData fed by the sources added to it, which it observes while
// it has observers of its own.
package observe;

import androidx.lifecycle.F_2;
import androidx.lifecycle.G_2;
import androidx.lifecycle.H_2;
import java.util.concurrent.ConcurrentHashMap;

public class CombinedLiveData extends G_2 {
    public final ConcurrentHashMap<G_2, F_2> sources = new ConcurrentHashMap<>();

    @Override
    public void observeForever(H_2 observer) {
        boolean wasActive = hasActiveObservers();
        super.observeForever(observer);
        if (!wasActive) {
            for (F_2 source : sources.values()) {
                source.a.observeForever(source);
            }
        }
    }
}
