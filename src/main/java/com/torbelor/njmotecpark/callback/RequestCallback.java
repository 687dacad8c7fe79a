/*
 * Base IRequestCallback whose handlers only write a banner line to the shared static logger, plus
 * the error message or the response data; subclasses override the handlers they use.
 */
package com.torbelor.njmotecpark.callback;

import com.torbelor.njmotecpark.utils.Logger;

/**
 * The callback for request
 */
public abstract class RequestCallback<T> implements IRequestCallback<T> {

    private static Logger logger = Logger.getLogger();

    @Override
    public void requestComplete() {
        logger.i("--------------http request complete---------------");
    }

    @Override
    public void requestError(String msg) {
        logger.i("--------------http request error---------------");
        logger.e(msg);
    }

    @Override
    public void requestSuccess(T data) {
        logger.i("--------------http request success---------------");
        logger.i(data);
    }

}
