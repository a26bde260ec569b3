// Stand-in (stubs/) for the IM SDK, a sign-in service that no registry serves and that needs its cloud:
// the outcome of a call that returns a value.
package com.tencent.imsdk.v2;

public interface V2TIMValueCallback<T> {

    void onSuccess(T t);

    void onError(int code, String desc);
}
