/*
 * Jetpack App Startup initializer that runs the Tencent Cloud TUI login setup with the app
 * context. It logs whether initialization succeeded and returns that result.
 */
package com.syvoto.library.start_up;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import com.blankj.utilcode.util.LogUtils;
import com.tencent.qcloud.tuicore.TUILogin;

import java.util.Collections;
import java.util.List;

public class TUIKitInitializer implements Initializer<Boolean> {
    @NonNull
    @Override
    public Boolean create(@NonNull Context context) {
        int appid = 0;
        boolean isSuccess = TUILogin.init(context, appid, null, null);
        LogUtils.dTag("TUIKitInitializer", "腾讯云IM初始化是否成功:" + isSuccess);
        return isSuccess;
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        // An empty list means App Startup runs no other initializer first.
        return Collections.emptyList();
    }
}
