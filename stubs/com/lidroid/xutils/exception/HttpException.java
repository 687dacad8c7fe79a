/* Working replacement for xUtils' HttpException (not served): a failed request. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String msg) {
        super(msg);
    }
}
