package com.syvoto.library;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.kongzue.dialogx.DialogX;

/**
 * Initialises the libraries every screen relies on: utilcodex (toasts, storage, activity stack)
 * and DialogX (waiting and tip dialogs).
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        DialogX.init(this);
    }
}
