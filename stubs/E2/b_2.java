// Stand-in for Firebase's @Background executor qualifier.
package E2;

public @interface b_2 {
}
