/*
 * Base screen that hides the action bar, locks portrait and registers with EventBus, and gives
 * subclasses media pickers, Tencent IM login and logout, friend requests by phone, and upload
 * dialogs. Server calls run on the IO scheduler, deliver on the main thread, and are held in one
 * CompositeDisposable that onDestroy clears. A request token, signed from the current minute, is
 * cached under REQUEST_TOKEN and reused; when it is missing, or a call reports expiry, getToken
 * fetches a new one and the call is repeated. Subclasses react through the imLogInSuccess,
 * imLogInFailed and onReceiveDefaultEvent hooks.
 */
package com.syvoto.library.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMFriendAddApplication;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuikit.tuicontact.ApplyChatListener;
import com.syvoto.library.TokenRequestCallBack;
import com.syvoto.library.UserSigRequestCallback;
import com.syvoto.library.bean.BaseResponseBean;
import com.syvoto.library.event.DefaultEvent;
import com.syvoto.library.response.ErrorResponseConsumer;
import com.syvoto.library.response.NormalResponseConsumer;
import com.syvoto.library.utils.PictureSelectorUtils;
import com.syvoto.library.utils.RetrofitUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description: BaseActivity
 */
public abstract class BaseActivity extends AppCompatActivity implements ApplyChatListener {

    // Each request keeps running until it completes or the screen is destroyed.
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Bound to the main looper, so any Runnable posted here runs on the UI thread; it is public so
     * subclasses can use it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // The guard is needed because EventBus throws if the same subscriber registers twice;
        // registration succeeds because this class declares onReceiveDefaultEvent with @Subscribe.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ScreenUtils.setPortrait(this);
    }

    /**
     * PictureSelector 打开相册选择图片
     *
     * @param maxSelectNum 最大选择数量
     * @param callback     回调
     */
    public void openAlbum(AppCompatActivity appCompatActivity, String maxSelectNum, OnResultCallbackListener<LocalMedia> callback) {
        // The count arrives as text and is parsed here, so "9" becomes 9, while an empty or
        // non-numeric string throws NumberFormatException.
        PictureSelectorUtils.openAlbum(appCompatActivity, Integer.parseInt(maxSelectNum), callback);
    }

    public void openVideoChoose(AppCompatActivity appCompatActivity, OnResultCallbackListener<LocalMedia> callback) {
        PictureSelectorUtils.openVideoChoose(appCompatActivity, callback);
    }

    public void openVideoRecorder(AppCompatActivity appCompatActivity) {
        // The recorder opens only after the camera permission is granted; a denial does nothing
        // and tells the caller nothing.
        PermissionUtils.permission(PermissionConstants.CAMERA)
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.5);
                        // EXTRA_DURATION_LIMIT is in seconds, so recording stops after two
                        // minutes.
                        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 120);
                        // The clip comes back through the given activity's onActivityResult with
                        // request code 996, where the caller must match that code.
                        ActivityUtils.startActivityForResult(appCompatActivity, intent, 996);
                    }

                    @Override
                    public void onDenied() {
                    }
                }).request();
    }

    public void openAudioChoose(AppCompatActivity appCompatActivity, OnResultCallbackListener<LocalMedia> callback) {
        PictureSelectorUtils.openAudioChoose(appCompatActivity, callback);
    }

    public void openAudioRecorder(AppCompatActivity appCompatActivity, OnResultCallbackListener<LocalMedia> callback) {
        PictureSelectorUtils.openAudioRecorder(appCompatActivity, callback);
    }

    public void getToken(TokenRequestCallBack tokenRequestCallBack) {
        // The timestamp has minute precision, a 12-digit string of year, month, day, hour and
        // minute, so the signature below changes once a minute.
        SimpleDateFormat simpleDateFormat = TimeUtils.getSafeDateFormat("yyyyMMddHHmm");
        Date currentDate = new Date(System.currentTimeMillis());
        String applyTime = simpleDateFormat.format(currentDate);
        // The signature is the MD5 of the salt followed by the timestamp, as 32 uppercase hex
        // characters; the timestamp is sent beside it as the first path segment.
        String encrypt = EncryptUtils.encryptMD5ToString("YOUR_TOKEN_SALT" + applyTime).toUpperCase(Locale.ROOT);
        // Errors go to ErrorResponseConsumer, not to tokenRequestCallBack, whose single method is
        // onSuccess, so after a failed request the caller never gets a callback.
        disposables.add(RetrofitUtils.getApiService().getToken(applyTime, encrypt).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NormalResponseConsumer() {
            @Override
            public void netRequestSuccess(BaseResponseBean baseResponseBean) {
                // The token is the response message; if it is empty, nothing is cached and the
                // callback never runs. Caching it is what lets logInIM and friendApply skip this
                // request later.
                if (!StringUtils.isEmpty(baseResponseBean.getMessage())) {
                    SPUtils.getInstance().put("REQUEST_TOKEN", baseResponseBean.getMessage());
                    tokenRequestCallBack.onSuccess(baseResponseBean.getMessage());
                }
            }
        }, new ErrorResponseConsumer()));
    }

    public void getUserSig(String token, String memberID, UserSigRequestCallback userSigRequestCallback) {
        disposables.add(RetrofitUtils.getApiService().getUserSig(token, memberID).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NormalResponseConsumer() {
            @Override
            public void netRequestSuccess(BaseResponseBean baseResponseBean) {
                // A blank or whitespace-only signature is dropped without notice, so the login
                // that waits on it never starts.
                if (!StringUtils.isTrimEmpty(baseResponseBean.getMessage())) {
                    userSigRequestCallback.onUserSigSuccess(baseResponseBean.getMessage());
                }
            }

            @Override
            public void tokenExpired() {
                // On expiry a fresh token is fetched, which also overwrites the cached one, and
                // the same request is repeated with it and the original callback.
                getToken(newToken -> {
                    getUserSig(newToken, memberID, userSigRequestCallback);
                });
            }
        }, new ErrorResponseConsumer()));
    }

    /**
     * 登录腾讯云IM
     *
     * @param nickName 昵称
     * @param memberID 用户ID
     */
    public void logInIM(@NonNull String nickName, @NonNull String memberID) {
        // 未登录状态
        if (V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGOUT) {
            // An empty string means no token is cached yet, which selects the branch that fetches
            // one first.
            String token = SPUtils.getInstance().getString("REQUEST_TOKEN", "");
            if (!StringUtils.isEmpty(token)) {
                // A stale cached token is still used here; getUserSig replaces it by itself if
                // expiry is reported.
                getUserSig(token, memberID, userSig -> {
                    LogUtils.dTag("BaseActivity", "开始登录IM");
                    TUILogin.login(nickName, userSig, new V2TIMCallback() {
                        @Override
                        public void onError(int code, String desc) {
                            // On code 6208 the failure hook runs and then logInIM is called again,
                            // which rereads the login status and cached token before trying again;
                            // any other code only reports its description.
                            if (code == 6208) {
                                //已有用户登录
                                imLogInFailed("账户已在其他端登录");
                                logInIM(nickName, memberID);
                            } else {
                                imLogInFailed("账户登录失败:" + desc);
                            }
                            LogUtils.dTag("BaseActivity", "腾讯云IM登录失败，code:" + code);
                            LogUtils.dTag("BaseActivity", "腾讯云IM登录失败，message:" + desc);
                        }

                        @Override
                        public void onSuccess() {
                            LogUtils.dTag("BaseActivity", "腾讯云IM登录成功");
                            imLogInSuccess();
                        }
                    });
                });
            } else {
                // With no cached token the chain is token, then user signature, then login, and
                // getToken caches the token for later calls.
                getToken(newToken -> {
                    getUserSig(newToken, memberID, userSig -> {
                        TUILogin.login(nickName, userSig, new V2TIMCallback() {
                            @Override
                            public void onError(int code, String desc) {
                                LogUtils.dTag("BaseActivity", "腾讯云IM登录失败，code:" + code);
                                LogUtils.dTag("BaseActivity", "腾讯云IM登录失败，message:" + desc);
                                if (code == 6208) {
                                    //已有用户登录
                                    imLogInFailed("账户已在其他端登录");
                                    logInIM(nickName, memberID);
                                } else {
                                    imLogInFailed("账户登录失败:" + desc);
                                }
                            }

                            @Override
                            public void onSuccess() {
                                LogUtils.dTag("BaseActivity", "腾讯云IM登录成功");
                                imLogInSuccess();
                            }
                        });
                    });
                });
            }
        } else {
            // Any status other than logged out, including a login still in progress, counts as
            // success and fires the hook at once.
            LogUtils.dTag("BaseActivity", "IM已经是登录状态");
            imLogInSuccess();
        }
    }

    /**
     * 退出腾讯云IM登录
     */
    public void logOutIM() {
        // Logout is tried only when the SDK is not already logged out; both outcomes are only
        // logged, with no hook for subclasses.
        if (V2TIMManager.getInstance().getLoginStatus() != V2TIMManager.V2TIM_STATUS_LOGOUT) {
            V2TIMManager.getInstance().logout(new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    LogUtils.dTag("BaseActivity", "IM退出登录成功");
                }

                @Override
                public void onError(int code, String desc) {
                    LogUtils.dTag("BaseActivity", "IM退出登录失败");
                }
            });
        } else {
            LogUtils.dTag("BaseActivity", "IM已经退出了登录");
        }
    }

    /**
     * 申请好友
     *
     * @param phone 好友的手机号
     */
    public void friendApply(String phone) {
        // The chain continues either way into the phone lookup and then the friend request.
        String token = SPUtils.getInstance().getString("REQUEST_TOKEN", "");
        if (!StringUtils.isEmpty(token)) {
            getMemberIDByPhone(token, phone);
        } else {
            getToken(newToken -> {
                getMemberIDByPhone(newToken, phone);
            });
        }
    }

    /**
     * 根据手机号获取用户ID
     *
     * @param token 请求token
     * @param phone 手机号
     */
    public void getMemberIDByPhone(String token, String phone) {
        // Validation runs before any network call, and again when the lookup is retried after
        // token expiry.
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.showShort("请输入手机号");
            return;
        }
        //检验是否是手机号
        if (!RegexUtils.isMobileExact(phone)) {
            // Reached when the number does not fully match the RegexUtils mobile pattern, for
            // example because it contains spaces or a country prefix.
            ToastUtils.showShort("请输入正确的手机号");
            return;
        }
        disposables.add(RetrofitUtils.getApiService().getMemberIDByPhone(token, phone).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NormalResponseConsumer() {
            @Override
            public void netRequestSuccess(BaseResponseBean baseResponseBean) {
                // The lookup returns the member ID in the message field; an empty message ends the
                // chain with no feedback to the user.
                if (!StringUtils.isEmpty(baseResponseBean.getMessage())) {
                    increaseFriend(baseResponseBean.getMessage());
                }
            }

            @Override
            public void tokenExpired() {
                // Retries the lookup with a freshly fetched and cached token each time expiry is
                // reported.
                getToken(newToken -> getMemberIDByPhone(newToken, phone));
            }
        }, new ErrorResponseConsumer()));
    }

    /**
     * 添加好友
     *
     * @param memberId 用户ID
     */
    public void increaseFriend(String memberId) {
        V2TIMFriendAddApplication application = new V2TIMFriendAddApplication(memberId);
        // The friend request goes straight to the IM friendship manager, with the looked-up member
        // ID as the target user.
        V2TIMManager.getFriendshipManager().addFriend(application, new V2TIMValueCallback<V2TIMFriendOperationResult>() {
            @Override
            public void onSuccess(V2TIMFriendOperationResult v2TIMFriendOperationResult) {
                LogUtils.dTag("BaseActivity", "好友请求发送成功:" + v2TIMFriendOperationResult.getResultInfo());
                // The SDK can report success while the result info says the friend already exists,
                // so this string decides which toast appears.
                if ("Err_SNS_FriendAdd_Friend_Exist".equals(v2TIMFriendOperationResult.getResultInfo())) {
                    ToastUtils.showShort("好友已存在");
                } else {
                    ToastUtils.showShort("好友请求发送成功");
                }
            }

            @Override
            public void onError(int code, String desc) {
                // Failures are only logged, so the user sees no toast when the request cannot be
                // sent.
                LogUtils.dTag("BaseActivity", "好友请求发送失败" + "code:" + code + " 错误信息:" + desc);
            }
        });
    }

    /**
     * Empty hook, run after login succeeds or when IM is already logged in; subclasses override it
     * to continue their flow.
     */
    public void imLogInSuccess() {
    }

    /**
     * By default a failure only shows a short toast; on code 6208 it runs just before the login is
     * retried.
     */
    public void imLogInFailed(String message) {
        ToastUtils.showShort(message);
    }

    @Override
    public void addFriend(String phoneNumber) {
        // Entry point from the contact module's ApplyChatListener, routed into the same token,
        // lookup and friend-request chain.
        friendApply(phoneNumber);
    }

    /**
     * Group chat requests from the listener are ignored by default.
     */
    @Override
    public void applyGroupChat() {
    }

    /**
     * 显示等待提示
     * <p>
     * 1、视频上传
     * 2、录音上传
     * 其他、默认加载
     *
     * @param type 类型编号
     */
    public void showWaitingDialog(int type) {
        // WaitDialog is tied to this activity, so dismissWaitingDialog must be called on the same
        // activity to close it.
        if (type == 1) {
            WaitDialog.show(this, "正在上传视频...");
        } else if (type == 2) {
            WaitDialog.show(this, "正在上传录音...");
        } else {
            WaitDialog.show(this, "正在加载...");
        }
    }

    /**
     * 关闭等待提示
     */
    public void dismissWaitingDialog() {
        WaitDialog.dismiss(this);
    }

    /**
     * 显示提示加载成功/失败
     *
     * @param code 编号 0成功 非0失败
     * @param tip  具体提示信息
     * @param type 类型 1视频提示 其他录音提示
     */
    public void showTipDialog(int code, String tip, int type) {
        // The tip text appears only in failure messages; with code 0 it is ignored.
        if (code == 0) {
            if (type == 1) {
                TipDialog.show(this, "视频上传成功", WaitDialog.TYPE.SUCCESS);
            } else {
                TipDialog.show(this, "录音上传成功", WaitDialog.TYPE.SUCCESS);
            }
        } else {
            // Only type 1 gives the video wording; any other type, not only 2, gives the recording
            // wording.
            if (type == 1) {
                TipDialog.show(this, "视频上传失败:" + tip, WaitDialog.TYPE.ERROR);
            } else {
                TipDialog.show(this, "录音上传失败:" + tip, WaitDialog.TYPE.ERROR);
            }
        }
    }


    /**
     * @Description BitMap转Base64字符串
     * @Param bitmap
     * @Return String
     */
    public String bitmapToBase64(Bitmap bitmap) {
        // Stays null when the bitmap is null or compression throws, so callers must handle a null
        // result.
        String base64 = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // JPEG has no alpha channel, so transparent areas are lost in the encoded image.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                // Reading the bytes after close works because closing a ByteArrayOutputStream has
                // no effect, which also makes the repeated flush and close in finally harmless.
                byte[] bitmapBytes = baos.toByteArray();
                // Base64.DEFAULT inserts a line break every 76 characters, so for most images the
                // result spans several lines.
                base64 = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return base64;
    }

    /**
     * @Description 描述接收Event消息
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN 
    )
    public void onReceiveDefaultEvent(DefaultEvent defaultEvent) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the pending requests here keeps their callbacks from reaching a destroyed
        // screen; clear, unlike dispose, leaves the container usable.
        disposables.clear();
        // Pairs with the registration in onCreate, so EventBus stops holding this destroyed
        // instance and sending events to it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
