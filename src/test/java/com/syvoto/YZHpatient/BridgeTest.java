/*
 * Checks the portal's bridge handlers and back-key handling on a freshly launched portal. call
 * sends data to a handler under the callback id "cb-" plus the handler name, waits 50 ms and
 * returns the JSON reply. The tests inspect the reply's success, message, data and funcName
 * fields. Login data ends up in SPUtils under USER_TOKEN, NICK_NAME and MEMBER_ID, and later
 * handlers read it back from there.
 */
package com.syvoto.YZHpatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.blankj.utilcode.util.SPUtils;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.TUILogin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    private PatientClientWebViewActivity portal;

    @Before
    public void openPortal() {
        portal = AppHost.launch(PatientClientWebViewActivity.class, null);
    }

    @After
    public void closeAll() {
        AppHost.closeAll();
    }

    /**
     * Replies are looked up by callback id, so each handler's answer is kept separate. A handler
     * that has not replied gives null.
     */
    private JSONObject call(String handlerName, String data) {
        AppHost.callBridge(portal, handlerName, data, "cb-" + handlerName);
        AppHost.run(50);
        return AppHost.reply(portal, "cb-" + handlerName);
    }

    @Test
    public void memberTypeIsTheFixedReply() throws Exception {
        // For empty input, APPgetMemberType answers with message "0" and empty data.
        JSONObject reply = call("APPgetMemberType", "");
        assertTrue(reply.getBoolean("success"));
        assertEquals("0", reply.getString("message"));
        assertEquals("", reply.getString("data"));
        assertEquals("APPgetMemberType", reply.getString("funcName"));
    }

    @Test
    public void savedLoginIsStoredAndComesBackAsTheToken() throws Exception {
        // Before any login, the token reply carries an empty message. After a save, APPgetToken
        // returns the stored token as its message. The userName is stored under NICK_NAME, not
        // under a user-name key.
        assertEquals("", call("APPgetToken", "").getString("message"));
        call("APPsaveMemberToken", "{\"token\":\"T-1\",\"userName\":\"zhangsan\",\"memberID\":\"10001\"}");
        assertEquals("T-1", SPUtils.getInstance().getString("USER_TOKEN"));
        assertEquals("zhangsan", SPUtils.getInstance().getString("NICK_NAME"));
        assertEquals("10001", SPUtils.getInstance().getString("MEMBER_ID"));

        JSONObject reply = call("APPgetToken", "");
        assertEquals("T-1", reply.getString("message"));
        assertEquals("APPgetToken", reply.getString("funcName"));
    }

    @Test
    public void malformedOrEmptyLoginLeavesTheStoredOne() {
        call("APPsaveMemberToken", "{\"token\":\"T-1\",\"userName\":\"zhangsan\",\"memberID\":\"10001\"}");
        // Cut-off JSON and an empty string must both be ignored, leaving the first login stored.
        call("APPsaveMemberToken", "{\"token\":");
        call("APPsaveMemberToken", "");
        assertEquals("T-1", SPUtils.getInstance().getString("USER_TOKEN"));
        assertEquals("10001", SPUtils.getInstance().getString("MEMBER_ID"));
    }

    @Test
    public void clearTokenClearsStorageAndLogsOutOfIM() throws Exception {
        call("APPsaveMemberToken", "{\"token\":\"T-1\",\"userName\":\"zhangsan\",\"memberID\":\"10001\"}");
        // IM is initialised and logged in directly so that APPclearToken has a session to end. The
        // empty callbacks ignore how that login turns out.
        TUILogin.init(RuntimeEnvironment.getApplication(), 0, null, null);
        TUILogin.login("zhangsan", "sig", new V2TIMCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {
            }
        });

        JSONObject reply = call("APPclearToken", "");
        assertTrue(reply.getBoolean("success"));
        assertEquals("APPclearToken", reply.getString("funcName"));
        // Clearing empties all of SPUtils' default storage, not only the three login keys. The
        // SDK's login status must read 3 afterwards.
        assertTrue(SPUtils.getInstance().getAll().isEmpty());
        assertEquals(3, V2TIMManager.getInstance().getLoginStatus());
    }

    @Test
    public void backGoesBackInHistoryThenAsksForASecondPress() {
        BridgeWebView webView = portal.findViewById(R.id.patientWebView);
        // Two history entries give the web view one step back. The first back press uses that step
        // and shows no toast. The second press, with no history left, only toasts and keeps the
        // portal open.
        shadowOf(webView).pushEntryToHistory("https://app.patient-portal.example/MemberCenter/entry");
        shadowOf(webView).pushEntryToHistory("https://app.patient-portal.example/MemberCenter/orders");
        assertTrue(portal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(webView.canGoBack());
        assertNull(AppHost.lastToast());

        assertTrue(portal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出APP", AppHost.lastToast());
        assertFalse(portal.isFinishing());
    }
}
