// Stand-in for kotlinx.coroutines' renamed CancellableContinuationImpl: B resumes the waiting
// continuation with Unit, undispatched, on behalf of the given dispatcher.
package kotlinx.coroutines;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class h {
    private final Continuation<Unit> continuation;

    public h(Continuation<Unit> continuation) {
        this.continuation = continuation;
    }

    public void B(m4.d_2 dispatcher) {
        continuation.resumeWith(Unit.INSTANCE);
    }
}
