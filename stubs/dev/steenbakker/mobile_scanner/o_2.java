// Stand-in for mobile_scanner's surface-producer callback (renamed), made for one surface request.
package dev.steenbakker.mobile_scanner;

import io.flutter.view.TextureRegistry;
import preview.SurfaceRequestHandle;

public final class o_2 implements TextureRegistry.SurfaceProducer.Callback {
    public final SurfaceRequestHandle request;

    public o_2(SurfaceRequestHandle request) {
        this.request = request;
    }
}
