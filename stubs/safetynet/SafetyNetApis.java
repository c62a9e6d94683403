// Stand-in for SafetyNet's Api descriptor.
package safetynet;

public final class SafetyNetApis {
    public static final Object api = "SafetyNet.API";
}
