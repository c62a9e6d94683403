// Stand-in for a value holder (renamed).
package app.holders;

public class Holder {
}
