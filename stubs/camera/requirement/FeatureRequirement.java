// Stand-in for CameraX's feature requirement: the feature that needs use cases.
package camera.requirement;

public final class FeatureRequirement {
    public final String feature;

    public FeatureRequirement(String feature) {
        this.feature = feature;
    }

    @Override
    public String toString() {
        return "FeatureRequirement(" + feature + ")";
    }
}
