/*
 * Checks the portal's APPenterIM handler in three states: unknown member, IM not yet started, and
 * IM started. enterIM sends a fixed user name with the given member ID under its own callback id
 * and waits for that reply.
 */
package com.syvoto.YZHpatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.startup.InitializationProvider;

import com.syvoto.library.activity.ChatActivity;
import com.tencent.imsdk.v2.V2TIMManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnterIMTest {

    private PatientClientWebViewActivity portal;

    @Before
    public void openPortal() throws Exception {
        AppHost.startDevice();
        portal = AppHost.launch(PatientClientWebViewActivity.class, null);
    }

    @After
    public void closeAll() {
        AppHost.closeAll();
    }

    private JSONObject enterIM(String memberID, String callbackId) {
        AppHost.callBridge(portal, "APPenterIM", "{\"userName\":\"zhangsan\",\"memberID\":\"" + memberID + "\"}", callbackId);
        AppHost.runUntil(() -> AppHost.reply(portal, callbackId) != null);
        return AppHost.reply(portal, callbackId);
    }

    @Test
    public void enterIMLogsInAndOpensChatOrReportsWhyNot() throws Exception {
        // An unknown member gets only a toast. The page is never answered, so the test waits on
        // the toast instead of a reply.
        AppHost.callBridge(portal, "APPenterIM", "{\"userName\":\"nobody\",\"memberID\":\"99999\"}", "unknown");
        AppHost.runUntil(() -> AppHost.lastToast() != null);
        assertEquals("会员不存在", AppHost.lastToast());
        assertNull(AppHost.reply(portal, "unknown"));

        // Before the startup provider has run, login fails. The page gets success false, a toast
        // starting with 账户登录失败: appears, and the portal stays on top.
        JSONObject failed = enterIM("10001", "before-start");
        assertFalse(failed.getBoolean("success"));
        assertEquals("APPenterIM", failed.getString("funcName"));
        assertTrue(AppHost.lastToast().startsWith("账户登录失败:"));
        assertEquals(portal, AppHost.top().activity());

        // Once startup has run, the same member logs in, chat opens and the SDK reports zhangsan
        // as the login user.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.syvoto.YZHpatient.androidx-startup");
        JSONObject entered = enterIM("10001", "after-start");
        assertTrue(entered.getBoolean("success"));
        AppHost.run(100);
        assertTrue(AppHost.top().activity() instanceof ChatActivity);
        assertEquals("zhangsan", V2TIMManager.getInstance().getLoginUser());

        // After chat is closed, entering again while still logged in also succeeds and reopens
        // chat.
        AppHost.top().activity().finish();
        AppHost.run(100);
        assertTrue(enterIM("10001", "logged-in").getBoolean("success"));
        AppHost.run(100);
        assertTrue(AppHost.top().activity() instanceof ChatActivity);
    }
}
