/* Working replacement for xUtils' RequestParams (not served): the headers and query parameters of a request. */
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

    private final Map<String, String> headers = new LinkedHashMap<>();
    private final List<String[]> queryParams = new ArrayList<>();

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[]{name, value});
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public List<String[]> getQueryParams() {
        return queryParams;
    }
}
