// Stand-in for Play services tasks' OnSuccessListener.
package f2;

public interface f_2 {
    void onSuccess(Object result);
}
