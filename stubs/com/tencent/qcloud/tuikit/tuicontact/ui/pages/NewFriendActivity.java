// Stand-in (stubs/) for the IM UI kit, which no registry serves and whose IM cloud is a sign-in service:
// the new-friend page is not rebuilt; it only keeps the listener the app hands it.
package com.tencent.qcloud.tuikit.tuicontact.ui.pages;

import com.tencent.qcloud.tuikit.tuicontact.ApplyChatListener;

public class NewFriendActivity {

    private static ApplyChatListener applyChatListener;

    public static void setApplyChatListener(ApplyChatListener listener) {
        applyChatListener = listener;
    }
}
