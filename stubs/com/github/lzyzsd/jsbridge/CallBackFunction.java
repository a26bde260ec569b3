// Stand-in (stubs/) for the JsBridge library, which no registry serves: sends a handler's reply to the page.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
