package camera.feature

/** What checking a feature against the bound use cases gives. */
interface FeatureResult
