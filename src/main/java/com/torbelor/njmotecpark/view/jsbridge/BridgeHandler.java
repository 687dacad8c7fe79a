package com.torbelor.njmotecpark.view.jsbridge;

/**
 * Native handler for a message the page sends through the bridge; answers through the function.
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
