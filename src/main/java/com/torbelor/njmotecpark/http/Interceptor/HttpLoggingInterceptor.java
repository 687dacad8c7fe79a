/*
 * The level is read once per call into a local, so a setLevel during a call cannot mix levels
 * within one log. NONE passes the call straight through. BASIC logs the request line, then the
 * response status with its time. HEADERS adds both header sets, and BODY adds the text bodies as
 * well.
 */
package com.torbelor.njmotecpark.http.Interceptor;

import com.torbelor.njmotecpark.utils.Logger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs each call through Logger. BODY logs text bodies only, reading the response from a peeked
 * copy so the body passed on stays whole (downloads are not buffered).
 */
public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {NONE, BASIC, HEADERS, BODY}

    private static final Logger logger = Logger.getLogger();
    /**
     * Caps the peeked response body at 1024 * 1024 bytes, so larger text bodies are logged cut
     * short.
     */
    private static final long MAX_LOGGED_BODY = 1024 * 1024;
    /**
     * volatile so that a level set on one thread is seen by calls running on OkHttp's threads.
     */
    private volatile Level level = Level.NONE;

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Level level = this.level;
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        logger.i("--> " + request.method() + " " + request.url());
        if (level != Level.BASIC) {
            logger.i(request.headers());
        }
        if (level == Level.BODY && request.body() != null && isText(request.body().contentType())) {
            Buffer buffer = new Buffer();
            // Writes the request body into a separate Buffer for logging; proceed below still
            // sends the body itself.
            request.body().writeTo(buffer);
            logger.i(buffer.readUtf8());
        }
        long start = System.nanoTime();
        Response response;
        try {
            // A failure is logged and then rethrown, so callers still receive the IOException.
            response = chain.proceed(request);
        } catch (IOException e) {
            logger.e("<-- HTTP FAILED: " + e);
            throw e;
        }
        // The time covers proceed and the rest of the chain; for example, 250000000 ns is logged
        // as 250ms.
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        logger.i("<-- " + response.code() + " " + response.message() + " " + response.request().url()
                + " (" + tookMs + "ms)");
        if (level != Level.BASIC) {
            logger.i(response.headers());
        }
        if (level == Level.BODY && isText(response.body().contentType())) {
            logger.i(response.peekBody(MAX_LOGGED_BODY).string());
        }
        return response;
    }

    private static boolean isText(MediaType type) {
        // A type counts as text when the main type is text or the subtype contains json or xml, as
        // in application/json or application/xhtml+xml; a missing type is not text.
        return type != null && ("text".equals(type.type()) || type.subtype().contains("json")
                || type.subtype().contains("xml"));
    }
}
