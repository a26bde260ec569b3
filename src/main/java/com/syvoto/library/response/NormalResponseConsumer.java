/*
 * RxJava consumer that sorts each response into one of four cases. Successful responses go to
 * netRequestSuccess, and token-expiry failures go to tokenExpired; both hooks are empty, so a
 * subclass overrides them to act. Other failures toast the server message, and a null response is
 * logged and toasted.
 */
package com.syvoto.library.response;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.syvoto.library.bean.BaseResponseBean;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * 网络请求成功回调处理类
 * 普通网络请求成功后进行的默认操作，弹出Toast并判断是否Token过期
 */
public class NormalResponseConsumer implements Consumer<BaseResponseBean> {

    @Override
    public void accept(BaseResponseBean baseResponseBean) throws Throwable {
        // A null response never reaches either hook.
        if (baseResponseBean != null) {
            // A failure counts as token expiry when the message equals "token expired" or contains
            // the Chinese invalid-token text. null2Length0 turns a null message into an empty
            // string, so the contains check does not throw.
            if (baseResponseBean.isSuccess()) {
                //请求成功
                netRequestSuccess(baseResponseBean);
            } else {
                //请求失败
                if ("token expired".equals(baseResponseBean.getMessage()) || StringUtils.null2Length0(baseResponseBean.getMessage()).contains("所使用的token无效")) {
                    //Token过期时做的操作
                    tokenExpired();
                } else {
                    //请求失败时弹出后台数据Toast
                    ToastUtils.showShort(baseResponseBean.getMessage());
                }
            }
        } else {
            // Debug-level log, though the user still sees a toast.
            LogUtils.dTag("NormalResponseConsumer", "net request is null");
            ToastUtils.showShort("网络请求响应为空");
        }
    }

    /**
     * 请求成功回调
     *
     * @param baseResponseBean 实体对象
     */
    public void netRequestSuccess(BaseResponseBean baseResponseBean) {

    }

    /**
     * Token过期回调
     */
    public void tokenExpired() {

    }
}
