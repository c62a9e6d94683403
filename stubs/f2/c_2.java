// Stand-in for Play services tasks' OnCanceledListener (v is onCanceled).
package f2;

public interface c_2 {
    void v();
}
