/*
 * Callback that receives the IM login signature once it has been fetched.
 */
package com.syvoto.library;

/**
 * 获取IM登录签名(UserSig)成功的回调
 */
public interface UserSigRequestCallback {

    void onUserSigSuccess(String userSig);
}
