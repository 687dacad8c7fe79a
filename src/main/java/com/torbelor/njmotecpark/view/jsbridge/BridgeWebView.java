package com.torbelor.njmotecpark.view.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView with a two-way bridge to the page script dist/js/WebViewJavascriptBridge.js.
 * The page sends JSON through window.NativeBridge.send; native answers and calls go back through
 * WebViewJavascriptBridge._handleMessageFromNative. Messages carry handlerName, data and
 * callbackId; answers carry responseId and responseData.
 */
public class BridgeWebView extends WebView {
    private static final Gson GSON = new Gson();
    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<String, CallBackFunction>();
    private long uniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    private void init() {
        addJavascriptInterface(new NativeBridge(), "NativeBridge");
    }

    /** The page's window.NativeBridge. */
    public class NativeBridge {
        @JavascriptInterface
        public void send(final String message) {
            // Called on the WebView's bridge thread; handlers run on the main thread.
            post(new Runnable() {
                @Override
                public void run() {
                    receive(message);
                }
            });
        }
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    /**
     * Calls the page handler handlerName; its answer goes to cb.
     */
    public void callHandler(String handlerName, String data, CallBackFunction cb) {
        Map<String, String> message = new HashMap<String, String>();
        message.put("handlerName", handlerName);
        message.put("data", data);
        if (cb != null) {
            String callbackId = "native_cb_" + (++uniqueId);
            callbacks.put(callbackId, cb);
            message.put("callbackId", callbackId);
        }
        dispatch(message);
    }

    private void receive(String json) {
        JsonObject message = GSON.fromJson(json, JsonObject.class);
        String responseId = text(message, "responseId");
        if (responseId != null) {
            CallBackFunction cb = callbacks.remove(responseId);
            if (cb != null) {
                cb.onCallBack(text(message, "responseData"));
            }
            return;
        }
        BridgeHandler handler = handlers.get(text(message, "handlerName"));
        if (handler == null) {
            return;
        }
        final String callbackId = text(message, "callbackId");
        handler.handler(text(message, "data"), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                if (callbackId == null) {
                    return;
                }
                Map<String, String> response = new HashMap<String, String>();
                response.put("responseId", callbackId);
                response.put("responseData", data);
                dispatch(response);
            }
        });
    }

    private void dispatch(Map<String, String> message) {
        evaluateJavascript("window.WebViewJavascriptBridge && WebViewJavascriptBridge._handleMessageFromNative("
                + GSON.toJson(message) + ");", null);
    }

    /** A string value as is, an object or array as its JSON text, null when absent. */
    private static String text(JsonObject message, String key) {
        JsonElement value = message.get(key);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}
