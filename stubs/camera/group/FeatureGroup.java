// Stand-in for CameraX's feature group: the features resolved together.
package camera.group;

import java.util.Set;

public final class FeatureGroup {
    public final Set<Object> features;

    public FeatureGroup(Set<Object> features) {
        this.features = features;
    }

    @Override
    public String toString() {
        return "FeatureGroup(features=" + features + ")";
    }
}
