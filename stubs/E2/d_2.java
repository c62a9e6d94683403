// Stand-in for Firebase's @UiThread executor qualifier.
package E2;

public @interface d_2 {
}
