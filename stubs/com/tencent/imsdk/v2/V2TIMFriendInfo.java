// Stand-in (stubs/) for the IM SDK, a sign-in service that no registry serves and that needs its cloud:
// a friend, or the user who asked to become one.
package com.tencent.imsdk.v2;

public class V2TIMFriendInfo {

    private final String userID;

    public V2TIMFriendInfo(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }
}
