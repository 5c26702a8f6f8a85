/*
 * Forwards a TaskRunner result or exception unchanged to the wrapped request callback, adapting
 * one callback interface to the other.
 */
package com.tapsdk.tapad;

/**
 * Hands a task's result to a request callback.
 */
public final class TaskCallbackAdapter<T> implements TaskRunner.ResultCallback<T> {
    /**
     * Must be non-null: both methods call it without a check.
     */
    public final RequestHandler.SuccessCallback<T> callback;

    public TaskCallbackAdapter(RequestHandler.SuccessCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(T result) {
        callback.onSuccess(result);
    }

    @Override
    public void onError(Exception e) {
        callback.onError(e);
    }
}
