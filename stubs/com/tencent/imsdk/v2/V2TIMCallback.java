// Stand-in (stubs/) for the IM SDK, a sign-in service that no registry serves and that needs its cloud:
// the outcome of a call that returns nothing.
package com.tencent.imsdk.v2;

public interface V2TIMCallback {

    void onSuccess();

    void onError(int code, String desc);
}
