// Stand-in (stubs/) for the IM SDK, a sign-in service that no registry serves and that needs its cloud:
// friends and friend applications per user, in memory. Adding a friend puts the friend in the
// adder's list at once and leaves an application with the friend.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V2TIMFriendshipManager {

    public static final int ERR_NOT_LOGGED_IN = 6014;

    private final Map<String, List<String>> friends = new HashMap<>();
    private final Map<String, List<String>> applications = new HashMap<>();

    V2TIMFriendshipManager() {
    }

    private static List<String> of(Map<String, List<String>> lists, String userID) {
        return lists.computeIfAbsent(userID, key -> new ArrayList<>());
    }

    private static List<V2TIMFriendInfo> infos(List<String> userIDs) {
        List<V2TIMFriendInfo> infos = new ArrayList<>();
        for (String userID : userIDs) {
            infos.add(new V2TIMFriendInfo(userID));
        }
        return infos;
    }

    public void addFriend(V2TIMFriendAddApplication application, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        String user = V2TIMManager.getInstance().getLoginUser();
        if (user == null) {
            callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<String> userFriends = of(friends, user);
        if (userFriends.contains(application.getUserID())) {
            callback.onSuccess(new V2TIMFriendOperationResult("Err_SNS_FriendAdd_Friend_Exist"));
            return;
        }
        // The friend is added at once, one way, and kept in memory for this process only. The real
        // SDK keeps friend lists in its cloud, and a user who requires confirmation becomes a
        // friend only after accepting the application.
        userFriends.add(application.getUserID());
        of(applications, application.getUserID()).add(user);
        callback.onSuccess(new V2TIMFriendOperationResult("OK"));
    }

    public void getFriendApplicationList(V2TIMValueCallback<V2TIMFriendApplicationResult> callback) {
        String user = V2TIMManager.getInstance().getLoginUser();
        if (user == null) {
            callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
        } else {
            callback.onSuccess(new V2TIMFriendApplicationResult(infos(of(applications, user))));
        }
    }

    public void getFriendList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        String user = V2TIMManager.getInstance().getLoginUser();
        if (user == null) {
            callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
        } else {
            callback.onSuccess(infos(of(friends, user)));
        }
    }
}
