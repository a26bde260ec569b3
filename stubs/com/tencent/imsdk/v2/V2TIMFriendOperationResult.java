// Stand-in (stubs/) for the IM SDK, a sign-in service that no registry serves and that needs its cloud:
// the outcome of adding a friend.
package com.tencent.imsdk.v2;

public class V2TIMFriendOperationResult {

    private final String resultInfo;

    public V2TIMFriendOperationResult(String resultInfo) {
        this.resultInfo = resultInfo;
    }

    public String getResultInfo() {
        return resultInfo;
    }
}
