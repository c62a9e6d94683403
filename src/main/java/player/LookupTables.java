/*
 * A single shared table of eleven int values, exposed as order.
 */
package player;

public abstract class LookupTables {

    public static final int[] order = {1, 11, 12, 5, 4, 10, 9, 8, 7, 6, 13};
}
