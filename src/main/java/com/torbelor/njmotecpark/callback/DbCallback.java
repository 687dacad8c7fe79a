/*
 * Base IDbCallback whose handlers only write a banner line to the shared static logger, plus the
 * error message or the result data; subclasses override the handlers they need.
 */
package com.torbelor.njmotecpark.callback;

import com.torbelor.njmotecpark.utils.Logger;

/**
 * The db callback
 *
 * @param <T> the type of the entity
 */
public abstract class DbCallback<T> implements IDbCallback<T> {

    private static Logger logger = Logger.getLogger();

    @Override
    public void onDbError(String msg) {
        logger.e("---------------db error-----------------");
        logger.e("database error:" + msg);
    }

    @Override
    public void onDbComplete() {
        logger.e("---------------db complete-----------------");
    }

    @Override
    public void onDbSuccess(T data) {
        logger.e("---------------db success-----------------");
        logger.e(data);
    }

}
