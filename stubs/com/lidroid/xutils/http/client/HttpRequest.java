/* Working replacement for xUtils' HttpRequest (not served): only the request methods the app uses. */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
