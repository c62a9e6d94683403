// Stand-in for Firebase's @Blocking executor qualifier.
package E2;

public @interface a_2 {
}
