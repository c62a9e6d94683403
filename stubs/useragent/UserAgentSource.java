// Stand-in for Firebase's UserAgentPublisher: the user agent string.
package useragent;

public interface UserAgentSource {
    String getUserAgent();
}
