// Stand-in for a one-shot trigger (renamed): pending is the action still to run.
package app.triggers;

public class Trigger {
    public Runnable pending;
}
