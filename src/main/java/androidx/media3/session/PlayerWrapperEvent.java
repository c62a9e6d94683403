/*
 * Carries two ints either to a PlayerWrapper consumer, where type 1 calls Z and any other value
 * calls i0, or to a Player.Listener event, which always calls MediaControllerImplBase.t.
 */
package androidx.media3.session;

import androidx.media3.common.Player;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ListenerSet;

/** A player wrapper consumer or listener event with two int arguments. */
public final class PlayerWrapperEvent implements ListenerSet.Event, Consumer {

    public final int type;

    public final int firstValue;

    public final int secondValue;

    /**
     * Both paths keep the ints in stored order: firstValue first, secondValue second, then the
     * receiver.
     */
    public PlayerWrapperEvent(int firstValue, int secondValue, int type) {
        this.type = type;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override // androidx.media3.common.util.Consumer
    public void accept(Object obj) {
        switch (this.type) {
            case 1:
                MediaSessionStub.Z(this.firstValue, this.secondValue, (PlayerWrapper) obj);
                return;
            default:
                MediaSessionStub.i0(this.firstValue, this.secondValue, (PlayerWrapper) obj);
                return;
        }
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public void invoke(Object obj) {
        MediaControllerImplBase.t(this.firstValue, this.secondValue, (Player.Listener) obj);
    }
}
