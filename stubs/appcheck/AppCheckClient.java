// Stand-in for App Check's DefaultFirebaseAppCheck: its storage and the token held in memory.
package appcheck;

public class AppCheckClient {
    public final TokenStorage storage;
    public StoredToken cachedToken;

    public AppCheckClient(TokenStorage storage) {
        this.storage = storage;
    }
}
