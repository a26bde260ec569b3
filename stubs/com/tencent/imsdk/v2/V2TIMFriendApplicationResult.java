// Stand-in (stubs/) for the IM SDK, a sign-in service that no registry serves and that needs its cloud:
// the users who asked the logged-in user to become friends.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMFriendApplicationResult {

    private final List<V2TIMFriendInfo> friendApplicationList;

    public V2TIMFriendApplicationResult(List<V2TIMFriendInfo> friendApplicationList) {
        this.friendApplicationList = friendApplicationList;
    }

    public List<V2TIMFriendInfo> getFriendApplicationList() {
        return friendApplicationList;
    }
}
