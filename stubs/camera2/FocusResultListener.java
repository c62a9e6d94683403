// Stand-in for FocusMeteringControl's capture-result listener for one focus session.
package camera2;

public final class FocusResultListener {
    public final FocusMeteringController control;
    public final boolean afSupported;
    public final long sessionId;

    public FocusResultListener(FocusMeteringController control, boolean afSupported, long sessionId) {
        this.control = control;
        this.afSupported = afSupported;
        this.sessionId = sessionId;
    }
}
