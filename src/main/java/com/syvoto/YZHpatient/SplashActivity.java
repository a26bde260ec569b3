/*
 * Shows the splash layout for 2000 ms and then starts SpaceActivity; it finishes itself once
 * stopped and drops the pending start if destroyed first.
 */
package com.syvoto.YZHpatient;

import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.ActivityUtils;
import com.syvoto.library.base.BaseActivity;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler.postDelayed(() -> ActivityUtils.startActivity(new Intent(this, SpaceActivity.class)), 2000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop keeps the splash out of the back stack once the next screen covers it.
        ActivityUtils.finishActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
