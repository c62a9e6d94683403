// Stand-in for ConstraintTrackingWorker's log tag.
package app.logging;

public final class Tags {
    public static final String TAG = "WM-ConstraintTrkngWrkr";
}
