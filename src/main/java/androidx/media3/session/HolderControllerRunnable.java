/*
 * Captures a controller holder and its controller so a static step on the pair can run later as a
 * Runnable. Type 0 runs MediaController.Builder.a and any other value runs
 * MediaControllerHolder.j, both with the holder before the controller.
 */
package androidx.media3.session;

/** Runs a task on a controller holder and its controller, chosen by {@code type}. */
public final class HolderControllerRunnable implements Runnable {

    public final int type;

    public final MediaControllerHolder holder;

    public final MediaController controller;

    public HolderControllerRunnable(MediaControllerHolder mediaControllerHolder, MediaController mediaController, int type) {
        this.type = type;
        this.holder = mediaControllerHolder;
        this.controller = mediaController;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                MediaController.Builder.a(this.holder, this.controller);
                return;
            default:
                MediaControllerHolder.j(this.holder, this.controller);
                return;
        }
    }
}
