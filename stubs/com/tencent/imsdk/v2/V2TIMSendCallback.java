// Stand-in (stubs/) for the IM SDK, a sign-in service that no registry serves and that needs its cloud:
// a value callback that also hears of progress.
package com.tencent.imsdk.v2;

public interface V2TIMSendCallback<T> extends V2TIMValueCallback<T> {

    void onProgress(int progress);
}
