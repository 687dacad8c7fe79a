/* Working replacement for xUtils' ResponseInfo (not served): carries the answer's body. */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public T result;
}
