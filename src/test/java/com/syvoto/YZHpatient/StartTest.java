/*
 * Walks through app start: the startup provider initialises IM, the splash screen hands over to
 * SpaceActivity, and SpaceActivity opens the portal web view. Each hand-over is checked through
 * the intent Robolectric records as started, and the next activity is built from that intent.
 */
package com.syvoto.YZHpatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.startup.InitializationProvider;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLeadsToThePortalWebViewAndStartupInitialisesIM() {
        // After the androidx startup provider has run, an immediate IM login succeeds. The check
        // that follows expects the callback to have already stored the login user.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.syvoto.YZHpatient.androidx-startup");
        String[] loggedIn = new String[1];
        V2TIMManager.getInstance().login("patient", "sig", new V2TIMCallback() {
            @Override
            public void onSuccess() {
                loggedIn[0] = V2TIMManager.getInstance().getLoginUser();
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        assertEquals("IM is initialised at start", "patient", loggedIn[0]);

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // The splash screen starts nothing at once. SpaceActivity is started only after the main
        // looper has advanced 2000 ms.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        Intent space = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SpaceActivity.class.getName(), space.getComponent().getClassName());

        // SpaceActivity starts the portal during its own setup, with no delay.
        Robolectric.buildActivity(SpaceActivity.class, space).setup();
        Intent portal = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PatientClientWebViewActivity.class.getName(), portal.getComponent().getClassName());
        PatientClientWebViewActivity activity = Robolectric.buildActivity(PatientClientWebViewActivity.class, portal).setup().get();
        // After idling, the portal has loaded its MemberCenter entry page with JavaScript enabled.
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = activity.findViewById(R.id.patientWebView);
        assertEquals("https://app.patient-portal.example/MemberCenter/entry", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }
}
