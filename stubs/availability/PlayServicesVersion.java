// Stand-in for the Play services version the client library needs.
package availability;

public final class PlayServicesVersion {
    public static final int versionCode = 12451000;
}
