/*
 * Tests the chat screen reached through the portal's APPenterIM handler. Setup runs the app's
 * androidx startup provider, which EnterIMTest shows IM login needs, and then waits until
 * ChatActivity is on top. addFriend switches to the address-book tab, types a phone number,
 * presses the add button and waits for a toast different from the previous one. The tests cover
 * tab and pager syncing, phone validation, overlapping requests, token renewal and error toasts.
 */
package com.syvoto.YZHpatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.startup.InitializationProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.SPUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.syvoto.library.activity.ChatActivity;
import com.syvoto.stub.StubServer;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private ChatActivity chat;

    @Before
    public void enterChat() throws Exception {
        AppHost.startDevice();
        Robolectric.setupContentProvider(InitializationProvider.class, "com.syvoto.YZHpatient.androidx-startup");
        PatientClientWebViewActivity portal = AppHost.launch(PatientClientWebViewActivity.class, null);
        AppHost.callBridge(portal, "APPenterIM", "{\"userName\":\"zhangsan\",\"memberID\":\"10001\"}", "im");
        AppHost.runUntil(() -> AppHost.top().activity() instanceof ChatActivity);
        chat = (ChatActivity) AppHost.top().activity();
    }

    @After
    public void closeAll() {
        AppHost.closeAll();
    }

    private String addFriend(String phone) {
        ((BottomNavigationView) chat.findViewById(R.id.patientChatBottomNavigation)).setSelectedItemId(R.id.im_address_book);
        AppHost.run(50);
        ((TextView) chat.findViewById(android.R.id.edit)).setText(phone);
        // The toast from before the click is remembered so that the wait ends only when a new
        // message appears.
        String before = AppHost.lastToast();
        chat.findViewById(android.R.id.button1).performClick();
        AppHost.runUntil(() -> AppHost.lastToast() != null && !AppHost.lastToast().equals(before));
        return AppHost.lastToast();
    }

    @Test
    public void bottomNavigationAndPagesFollowEachOther() {
        ViewPager2 pager = chat.findViewById(R.id.patientChatViewPager);
        BottomNavigationView navigation = chat.findViewById(R.id.patientChatBottomNavigation);
        // Clicking the address-book item moves the pager to page 1, whose list header starts with
        // 好友(. Moving the pager back to 0 selects the message item, so the pager and the
        // navigation stay in step in both directions.
        chat.findViewById(R.id.im_address_book).performClick();
        AppHost.run(50);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((TextView) chat.findViewById(android.R.id.list)).getText().toString().startsWith("好友("));

        pager.setCurrentItem(0);
        AppHost.run(50);
        assertEquals(R.id.im_message, navigation.getSelectedItemId());
    }

    @Test
    public void friendIsAddedByPhone() {
        // Empty input and the 5-digit "12345" are rejected before any request is made. The
        // 11-digit number is sent, and sending it a second time reports that the friend already
        // exists.
        assertEquals("请输入手机号", addFriend(""));
        assertEquals("请输入正确的手机号", addFriend("12345"));
        assertEquals("好友请求发送成功", addFriend("13912345678"));
        assertEquals("好友已存在", addFriend("13912345678"));
    }

    @Test
    public void aSecondRequestDoesNotCancelOneStillPending() {
        ((BottomNavigationView) chat.findViewById(R.id.patientChatBottomNavigation)).setSelectedItemId(R.id.im_address_book);
        AppHost.run(50);
        TextView phone = chat.findViewById(android.R.id.edit);
        phone.setText("13612345678");
        // The second number is sent without waiting for the first request to finish. Both friends
        // must still arrive, so the first request is not cancelled.
        chat.findViewById(android.R.id.button1).performClick();
        phone.setText("13587654321");
        chat.findViewById(android.R.id.button1).performClick();
        List<String> friends = new ArrayList<>();
        // Each poll asks the SDK for the friend list again, and the callback refills friends, so
        // the check always sees the latest list. It stops once the list holds two entries.
        AppHost.runUntil(() -> {
            V2TIMManager.getFriendshipManager().getFriendList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
                @Override
                public void onSuccess(List<V2TIMFriendInfo> infos) {
                    friends.clear();
                    infos.forEach(info -> friends.add(info.getUserID()));
                }

                @Override
                public void onError(int code, String desc) {
                }
            });
            return friends.size() == 2;
        });
        assertTrue(friends.containsAll(Arrays.asList("10005", "10006")));
    }

    @Test
    public void invalidOrExpiredTokenIsRenewedAndTheCallRetried() {
        // A stored REQUEST_TOKEN that is not a real token, and later tokens that the stub server
        // has expired, must both be renewed without the user noticing, so each add still succeeds.
        SPUtils.getInstance().put("REQUEST_TOKEN", "not-a-token");
        assertEquals("好友请求发送成功", addFriend("18600001111"));
        StubServer.expireTokens();
        assertEquals("好友请求发送成功", addFriend("15900002222"));
    }

    @Test
    public void otherFailuresToastTheServersMessageOrTheNetworkError() {
        assertEquals("该手机号未注册", addFriend("13700000000"));
        String server = System.getProperty("api.base.url");
        System.setProperty("api.base.url", "http://127.0.0.1:1");
        try {
            assertTrue(addFriend("13800138000").contains("127.0.0.1:1"));
        } finally {
            System.setProperty("api.base.url", server);
        }
    }
}
