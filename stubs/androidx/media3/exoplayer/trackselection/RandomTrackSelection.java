// Stand-in for media3's RandomTrackSelection: one of the definition's tracks, picked at random.
package androidx.media3.exoplayer.trackselection;

import androidx.media3.common.TrackGroup;
import java.util.Random;

public final class RandomTrackSelection implements ExoTrackSelection {
    private final TrackGroup group;
    public final int[] tracks;
    private final int selectedIndex;

    public RandomTrackSelection(TrackGroup group, int[] tracks, Random random) {
        this.group = group;
        this.tracks = tracks;
        // Picked once here and never changed; media3 picks again on each selected-track update and
        // skips excluded tracks.
        this.selectedIndex = random.nextInt(tracks.length);
    }

    @Override
    public TrackGroup getTrackGroup() {
        return group;
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public static final class Factory {
        public final Random random;

        public Factory(Random random) {
            this.random = random;
        }

        public static ExoTrackSelection a(Factory factory, ExoTrackSelection.Definition definition) {
            return new RandomTrackSelection(definition.group, definition.tracks, factory.random);
        }
    }
}
