/*
 * Defers one of three legacy browse handlers on the library stub, each receiving the stub,
 * controller info, result, extras and a string in one fixed order. The handler is fixed at
 * construction: the three constructors differ only in parameter order, and Java overload
 * resolution on that order sets type. Every handler receives the same five fields, so only type
 * differs between instances.
 */
package androidx.media3.session;

import android.os.Bundle;

import androidx.media3.session.legacy.MediaBrowserServiceCompat;

/** Runs a legacy browse request on the library stub; each constructor selects the request. */
public final class LegacyBrowseRunnable implements Runnable {

    public final int type;

    public final MediaLibraryServiceLegacyStub stub;

    public final MediaSession.ControllerInfo controllerInfo;

    public final MediaBrowserServiceCompat.Result result;

    public final Bundle extras;

    public final String argument;

    /**
     * The Bundle-then-String order sets type 2, so run calls g.
     */
    public LegacyBrowseRunnable(MediaLibraryServiceLegacyStub mediaLibraryServiceLegacyStub, MediaSession.ControllerInfo controllerInfo, MediaBrowserServiceCompat.Result result, Bundle bundle, String argument) {
        this.type = 2;
        this.stub = mediaLibraryServiceLegacyStub;
        this.controllerInfo = controllerInfo;
        this.result = result;
        this.extras = bundle;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                MediaLibraryServiceLegacyStub.e(this.stub, this.controllerInfo, this.result, this.extras, this.argument);
                return;
            case 1:
                MediaLibraryServiceLegacyStub.m(this.stub, this.controllerInfo, this.result, this.extras, this.argument);
                return;
            default:
                MediaLibraryServiceLegacyStub.g(this.stub, this.controllerInfo, this.result, this.extras, this.argument);
                return;
        }
    }

    /**
     * The String-then-Bundle order sets type 0, so run calls e. Reordering these parameters would
     * clash with the constructor above or change which handler runs.
     */
    public LegacyBrowseRunnable(MediaLibraryServiceLegacyStub mediaLibraryServiceLegacyStub, MediaSession.ControllerInfo controllerInfo, MediaBrowserServiceCompat.Result result, String argument, Bundle bundle) {
        this.type = 0;
        this.stub = mediaLibraryServiceLegacyStub;
        this.controllerInfo = controllerInfo;
        this.result = result;
        this.argument = argument;
        this.extras = bundle;
    }

    /**
     * A leading String sets type 1, so run calls m.
     */
    public LegacyBrowseRunnable(MediaLibraryServiceLegacyStub mediaLibraryServiceLegacyStub, String argument, MediaSession.ControllerInfo controllerInfo, MediaBrowserServiceCompat.Result result, Bundle bundle) {
        this.type = 1;
        this.stub = mediaLibraryServiceLegacyStub;
        this.argument = argument;
        this.controllerInfo = controllerInfo;
        this.result = result;
        this.extras = bundle;
    }
}
