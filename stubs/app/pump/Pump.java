// Stand-in for an event pump (renamed): active is its registry of subscriptions, if any.
package app.pump;

public class Pump {
    public Object active;
}
