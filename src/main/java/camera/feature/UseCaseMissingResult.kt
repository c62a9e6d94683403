package camera.feature

import camera.requirement.FeatureRequirement

// Result for a feature that needs use cases which are not bound
data class UseCaseMissingResult(
    val requiredUseCases: String,
    val featureRequiring: FeatureRequirement
) : FeatureResult {

    /**
     * Prints "UseCaseMissing(...)" rather than the default data class name, with both fields.
     */
    override fun toString(): String =
        "UseCaseMissing(requiredUseCases=$requiredUseCases, featureRequiring=$featureRequiring)"
}
