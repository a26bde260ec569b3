/*
 * Callback that receives a token string once a token request succeeds.
 */
package com.syvoto.library;

/**
 * 请求Token成功的回调
 */
public interface TokenRequestCallBack {

    void onSuccess(String token);
}
