// Stand-in (stubs/) for the IM UI kit, which no registry serves and whose IM cloud is a sign-in service:
// initialises the IM stand-in and logs in through it.
package com.tencent.qcloud.tuicore;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;

public class TUILogin {

    /** config and listener are the SDK's optional settings; the stand-in has none. */
    public static boolean init(Context context, int sdkAppId, Object config, Object listener) {
        return V2TIMManager.getInstance().initSDK();
    }

    public static void login(String userId, String userSig, V2TIMCallback callback) {
        V2TIMManager.getInstance().login(userId, userSig, callback);
    }
}
