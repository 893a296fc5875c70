/*
 * Stand-in for Huawei's task type (com.huawei.hmf.tasks.Task), the result of an HMS call. Here a task is
 * created already finished (success or an exception); listeners are told at once.
 */
package com.huawei.hmf.tasks;

public class Task<T> {
    private final Exception exception;

    public Task(Exception exception) {
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
