package com.torbelor.njmotecpark.callback;

/**
 * The callback for request
 *
 * @param <T> the entity
 */
public interface IRequestCallback<T> {

    /**
     * Result, failure and completion events for an HTTP request.
     */
    public void requestSuccess(T data);

    public void requestError(String msg);

    public void requestComplete();
}
