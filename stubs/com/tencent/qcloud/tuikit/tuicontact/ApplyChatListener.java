// Stand-in (stubs/) for the IM UI kit, which no registry serves and whose IM cloud is a sign-in service:
// what the contacts pages hand to the app.
package com.tencent.qcloud.tuikit.tuicontact;

public interface ApplyChatListener {

    void addFriend(String phoneNumber);

    void applyGroupChat();
}
