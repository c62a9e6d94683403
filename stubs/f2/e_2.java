// Stand-in for Play services tasks' OnFailureListener (B is onFailure).
package f2;

public interface e_2 {
    void B(Exception e);
}
