// Stand-in for Firebase's @Lightweight executor qualifier.
package E2;

public @interface c_2 {
}
