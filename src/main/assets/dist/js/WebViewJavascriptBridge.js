/*
 * Page side of the bridge of BridgeWebView. Messages go to native through
 * window.NativeBridge.send(JSON); native calls and answers arrive in _handleMessageFromNative.
 */
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var handlers = {};
    var callbacks = {};
    var uniqueId = 1;

    function send(message) {
        window.NativeBridge.send(JSON.stringify(message));
    }

    window.WebViewJavascriptBridge = {
        registerHandler: function (name, fn) {
            handlers[name] = fn;
        },
        callHandler: function (name, data, responseCallback) {
            var message = {handlerName: name, data: data};
            if (responseCallback) {
                message.callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
                callbacks[message.callbackId] = responseCallback;
            }
            send(message);
        },
        _handleMessageFromNative: function (message) {
            if (message.responseId) {
                var callback = callbacks[message.responseId];
                delete callbacks[message.responseId];
                if (callback) {
                    callback(message.responseData);
                }
                return;
            }
            var handler = handlers[message.handlerName];
            if (!handler) {
                return;
            }
            var callbackId = message.callbackId;
            handler(message.data, function (responseData) {
                if (callbackId) {
                    send({responseId: callbackId, responseData: responseData});
                }
            });
        }
    };
})();
