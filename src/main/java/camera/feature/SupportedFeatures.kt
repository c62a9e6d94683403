package camera.feature

import camera.group.FeatureGroup

// Result for a feature group that can be used as resolved
data class SupportedFeatures(
    val resolvedFeatureGroup: FeatureGroup
) : FeatureResult {

    /**
     * Prints "Supported(...)" rather than the default data class name.
     */
    override fun toString(): String = "Supported(resolvedFeatureGroup=$resolvedFeatureGroup)"
}
