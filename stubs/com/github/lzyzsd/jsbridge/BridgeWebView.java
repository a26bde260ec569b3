// Stand-in (stubs/) for the JsBridge library, which no registry serves: a WebView that keeps the
// registered handlers and lets the page call them through one JavaScript interface.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    /** Name of the object the page sees: WebViewJavascriptBridge.callHandler(handlerName, data, callbackId). */
    public static final String JS_INTERFACE = "WebViewJavascriptBridge";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new PageInterface(), JS_INTERFACE);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    private void reply(String callbackId, String responseData) {
        JSONObject message = new JSONObject();
        try {
            message.put("responseId", callbackId);
            message.put("responseData", responseData);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        loadUrl("javascript:" + JS_INTERFACE + "._handleMessageFromNative(" + message + ")");
    }

    /** What the page calls; JavaScript calls arrive on a binder thread, handlers run on the main one. */
    public class PageInterface {

        @JavascriptInterface
        public void callHandler(String handlerName, String data, String callbackId) {
            mainHandler.post(() -> {
                BridgeHandler handler = handlers.get(handlerName);
                if (handler != null) {
                    handler.handle(data, responseData -> reply(callbackId, responseData));
                }
            });
        }
    }
}
