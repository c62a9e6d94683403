// Stand-in for a launcher holding its pump (renamed).
package app.common;

public class Launcher {
    public Object pump;
}
