// Stand-in for media3's DefaultTrackSelector: holds the selection parameters and tells its player
// when they change; the player stand-in applies them.
package androidx.media3.exoplayer.trackselection;

import android.content.Context;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DefaultTrackSelector {
    private Parameters parameters = new Parameters.Builder().build();
    private Runnable invalidationListener;

    /**
     * The context is ignored here; media3 builds its default parameters from it.
     */
    public DefaultTrackSelector(Context context) {
    }

    /** Called by the player that uses this selector; run on each parameter change. */
    public void init(Runnable invalidationListener) {
        this.invalidationListener = invalidationListener;
    }

    public Parameters getParameters() {
        return parameters;
    }

    /**
     * Runs the listener on every call here, while media3 invalidates only when the new parameters
     * differ from the old ones.
     */
    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
        if (invalidationListener != null) {
            invalidationListener.run();
        }
    }

    public Parameters.Builder buildUponParameters() {
        return parameters.buildUpon();
    }

    public static final class Parameters {
        public final String preferredAudioLanguage;
        public final boolean tunnelingEnabled;
        public final int maxAudioChannelCount;
        public final Set<Integer> disabledTrackTypes;
        public final Map<TrackGroup, TrackSelectionOverride> overrides;

        private Parameters(Builder b) {
            preferredAudioLanguage = b.preferredAudioLanguage;
            tunnelingEnabled = b.tunnelingEnabled;
            maxAudioChannelCount = b.maxAudioChannelCount;
            disabledTrackTypes = Collections.unmodifiableSet(new HashSet<>(b.disabledTrackTypes));
            overrides = Collections.unmodifiableMap(new HashMap<>(b.overrides));
        }

        public Builder buildUpon() {
            Builder b = new Builder();
            b.preferredAudioLanguage = preferredAudioLanguage;
            b.tunnelingEnabled = tunnelingEnabled;
            b.maxAudioChannelCount = maxAudioChannelCount;
            b.disabledTrackTypes.addAll(disabledTrackTypes);
            b.overrides.putAll(overrides);
            return b;
        }

        public static final class Builder {
            private String preferredAudioLanguage;
            private boolean tunnelingEnabled;
            private int maxAudioChannelCount = Integer.MAX_VALUE;
            private final Set<Integer> disabledTrackTypes = new HashSet<>();
            private final Map<TrackGroup, TrackSelectionOverride> overrides = new HashMap<>();

            public Builder setPreferredAudioLanguage(String language) {
                preferredAudioLanguage = language;
                return this;
            }

            public Builder setTunnelingEnabled(boolean enabled) {
                tunnelingEnabled = enabled;
                return this;
            }

            public Builder setMaxAudioChannelCount(int count) {
                maxAudioChannelCount = count;
                return this;
            }

            public Builder setTrackTypeDisabled(int trackType, boolean disabled) {
                if (disabled) {
                    disabledTrackTypes.add(trackType);
                } else {
                    disabledTrackTypes.remove(trackType);
                }
                return this;
            }

            public Builder clearOverridesOfType(int trackType) {
                overrides.values().removeIf(o -> o.getType() == trackType);
                return this;
            }

            public Builder addOverride(TrackSelectionOverride override) {
                overrides.put(override.mediaTrackGroup, override);
                return this;
            }

            public Parameters build() {
                return new Parameters(this);
            }
        }
    }

    /** A track of a group that a renderer can play; a Factory makes them per group. */
    public static final class TrackInfo {
        public final int rendererIndex;
        public final TrackGroup trackGroup;
        public final int trackIndex;

        public TrackInfo(int rendererIndex, TrackGroup trackGroup, int trackIndex) {
            this.rendererIndex = rendererIndex;
            this.trackGroup = trackGroup;
            this.trackIndex = trackIndex;
        }

        public interface Factory {
            java.util.List create(int rendererIndex, TrackGroup trackGroup, int[] formatSupport);
        }
    }

    /** The factory lambda over the parameters (renamed b): handled tracks (support 4) of enabled types. */
    public static java.util.List<TrackInfo> b(Parameters parameters, int rendererIndex, TrackGroup group, int[] formatSupport) {
        java.util.List<TrackInfo> infos = new java.util.ArrayList<>();
        if (!parameters.disabledTrackTypes.contains(group.type)) {
            for (int i = 0; i < group.length; i++) {
                if ((formatSupport[i] & 7) == 4) {
                    infos.add(new TrackInfo(rendererIndex, group, i));
                }
            }
        }
        return infos;
    }
}
