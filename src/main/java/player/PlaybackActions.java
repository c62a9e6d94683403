/*
 * Static helpers that wrap Android platform calls. Two build RemoteAction buttons from a given
 * icon and PendingIntent, one to pause and one to skip backward 10 seconds. One returns the sRGB
 * ColorSpace, and two set autofill flags on a ViewStructure and on a FlutterView.
 */
package player;

import android.app.PendingIntent;
import android.app.RemoteAction;
import android.graphics.ColorSpace;
import android.graphics.drawable.Icon;
import android.view.View;
import android.view.ViewStructure;

import io.flutter.embedding.android.FlutterView;

public abstract class PlaybackActions {

    public static RemoteAction createPauseAction(Icon icon, PendingIntent intent) {
        // The first string is the action's title and the second is its content description.
        return new RemoteAction(icon, "Pause", "Pause playback", intent);
    }

    public static RemoteAction createBackwardAction(Icon icon, PendingIntent intent) {
        return new RemoteAction(icon, "Backward", "Skip backward 10 seconds", intent);
    }

    public static ColorSpace getSrgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }

    public static void markAutofillTypeText(ViewStructure structure) {
        structure.setAutofillType(View.AUTOFILL_TYPE_TEXT);
    }

    public static void markImportantForAutofill(FlutterView flutterView) {
        flutterView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }
}
