// Stand-in (stubs/) for the IM SDK, a sign-in service that no registry serves and that needs its cloud:
// a request to add a user as a friend.
package com.tencent.imsdk.v2;

public class V2TIMFriendAddApplication {

    private final String userID;

    public V2TIMFriendAddApplication(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }
}
