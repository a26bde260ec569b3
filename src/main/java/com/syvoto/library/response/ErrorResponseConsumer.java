/*
 * RxJava error consumer used as the default failure handler for network requests. It logs the
 * error under a fixed tag and shows a short toast.
 */
package com.syvoto.library.response;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * 请求出现错误处理类
 * 普通网络请求失败进行的默认操作，弹出Toast并打印Log
 * 如果有特殊操作需求写一个类继承ErrorResponseConsumer即可
 */
public class ErrorResponseConsumer implements Consumer<Throwable> {

    @Override
    public void accept(Throwable error) throws Throwable {
        // The log line gets a prefix, while the toast shows only the raw exception message.
        String errorMessage = "net request error:" + error.getMessage();
        LogUtils.eTag("ErrorResponseConsumer", errorMessage);
        ToastUtils.showShort(error.getMessage());
    }
}
