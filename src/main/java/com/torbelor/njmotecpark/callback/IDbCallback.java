package com.torbelor.njmotecpark.callback;

/**
 * The db callback
 *
 * @param <T> the entity
 */
public interface IDbCallback<T> {

    /**
     * Result, failure and completion events for a database operation.
     */
    public void onDbSuccess(T data);

    public void onDbError(String msg);

    public void onDbComplete();
}
