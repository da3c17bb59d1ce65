/** Stand-in for a Play services task (com.google.android.gms.tasks): an already finished result or failure. */
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;
    private final Exception failure;

    public Task(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (failure != null) {
            if (exceptionType.isInstance(failure)) {
                throw exceptionType.cast(failure);
            }
            // A plain RuntimeException here; Play services wraps the failure in its
            // RuntimeExecutionException.
            throw new RuntimeException(failure);
        }
        return result;
    }
}
