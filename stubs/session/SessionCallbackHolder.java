// Stand-in for a holder of session callbacks (renamed).
package session;

public class SessionCallbackHolder {
    public Object callbacks;
}
