/*
 * The read side of an asynchronous task. Callers ask for its result, exception, success or
 * cancellation, and they register listeners for completion, success or failure. Each registration
 * method returns a TaskImpl.
 */
package app.tasks2;

import java.util.concurrent.Executor;

public abstract class Task
{
    /**
     * Only this registration method takes no Executor.
     */
    public abstract TaskImpl addOnCompleteListener(OnCompleteListener onCompleteListener);

    public abstract TaskImpl addOnCompleteListenerOn(Executor executor, OnCompleteListener onCompleteListener);

    public abstract TaskImpl addOnFailureListenerOn(Executor executor, OnFailureListener onFailureListener);

    public abstract TaskImpl addOnSuccessListenerOn(Executor executor, OnSuccessListener OnSuccessListener);

    public abstract Exception getException();

    public abstract Object getResult();

    public abstract Object getResultOfType(Class cls);

    public abstract boolean isCanceled();

    public abstract boolean isSuccessful();
}
