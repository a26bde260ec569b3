// Stand-in (stubs/) for the JsBridge library, which no registry serves: a handler the page can call.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    void handle(String data, CallBackFunction function);
}
