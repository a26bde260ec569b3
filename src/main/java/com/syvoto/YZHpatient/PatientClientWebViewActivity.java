/*
 * Hosts the patient web portal in a WebView and bridges its JavaScript calls to native features:
 * stored login data, instant-messaging login, picture selection, and video or audio recording.
 * Handlers that answer later keep their callback in the shared callBackFunction field. That
 * callback is then answered from imLogInSuccess, imLogInFailed, onActivityResult or the
 * UploadBase64Event subscriber, so only the most recent pending request gets a reply. Picture
 * selection leaves this activity: an OpenGalleryEvent goes out on EventBus and the encoded images
 * come back as an UploadBase64Event. Back presses walk the web history before the double-press
 * exit.
 */
package com.syvoto.YZHpatient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.JsonSyntaxException;
import com.tencent.imsdk.v2.V2TIMManager;
import com.syvoto.YZHpatient.databinding.ActivityWebViewPatientBinding;
import com.syvoto.library.activity.AudioUploadActivity;
import com.syvoto.library.activity.ChatActivity;
import com.syvoto.library.activity.VideoUploadActivity;
import com.syvoto.library.base.BaseActivity;
import com.syvoto.library.bean.EnterIMBean;
import com.syvoto.library.bean.JsParamBean;
import com.syvoto.library.bean.JsTestBean;
import com.syvoto.library.bean.LogInBean;
import com.syvoto.library.bean.MediaBean;
import com.syvoto.library.event.OpenGalleryEvent;
import com.syvoto.library.event.UploadBase64Event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PatientClientWebViewActivity extends BaseActivity {
    private static final String TAG = "PatientClientWebViewActivity";
    private ActivityWebViewPatientBinding webViewPatientBinding;
    /**
     * Time of the last back press that showed the exit toast, in epoch milliseconds; the starting
     * value 0 means the first press always only warns.
     */
    private long exitTime = 0;
    /**
     * Reply channel of the latest handler that answers asynchronously; each such handler
     * overwrites it, so an earlier request still waiting loses its reply.
     */
    private CallBackFunction callBackFunction;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webViewPatientBinding = ActivityWebViewPatientBinding.inflate(getLayoutInflater());
        setContentView(webViewPatientBinding.getRoot());
        initWebView();
    }

    private void initWebView() {
        webViewPatientBinding.patientWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Forwards page console output to the error log, so web-side messages show up in
                // native logs.
                LogUtils.eTag("TAG1", consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });
        // JavaScript must be on for the page and its bridge calls to run at all.
        webViewPatientBinding.patientWebView.getSettings().setJavaScriptEnabled(true);
        webViewPatientBinding.patientWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webViewPatientBinding.patientWebView.loadUrl("https://app.patient-portal.example/MemberCenter/entry");

        //JS调用Native时，为Native提供的一些JS的方法
        webViewPatientBinding.patientWebView.registerHandler("APPgetMemberType", (data, function) -> {
            //data代表网页端JS传过来的数据，返回的内容通过function返回
            function.onCallBack(GsonUtils.toJson(new JsTestBean(true, "0", "", "APPgetMemberType")));
        });
        // Only stores the data and sends no reply, so the page gets no confirmation; the keys
        // written here are the ones APPgetToken reads and APPclearToken wipes.
        webViewPatientBinding.patientWebView.registerHandler("APPsaveMemberToken", (data, function) -> {
            //登录成功之后，服务器返回的数据在data中
            LogInBean logInBean;
            try {
                logInBean = GsonUtils.fromJson(data, LogInBean.class);
            } catch (JsonSyntaxException e) {
                logInBean = null;
            }
            // A malformed or empty payload gives null and leaves the stored login untouched.
            if (logInBean != null) {
                SPUtils.getInstance().put("USER_TOKEN", logInBean.getToken());
                SPUtils.getInstance().put("NICK_NAME", logInBean.getUserName());
                SPUtils.getInstance().put("MEMBER_ID", logInBean.getMemberID());
            }
        });
        // Answers at once from storage; before any login has been saved, the token is the empty
        // default.
        webViewPatientBinding.patientWebView.registerHandler("APPgetToken", (data, function) -> {
            //在需要用户Token时，返回用户的Token
            JsParamBean jsParamBean = new JsParamBean(
                    "APPgetToken",
                    SPUtils.getInstance().getString("USER_TOKEN", ""),
                    true
            );
            function.onCallBack(GsonUtils.toJson(jsParamBean));
        });
        webViewPatientBinding.patientWebView.registerHandler("APPclearToken", (data, function) -> {
            //退出登录时，网页端JS调用的方法，在这个方法中清除APP端存储的用户信息
            //Native清除登录数据
            SPUtils.getInstance().clear(true);
            //退出IM登录
            logOutIM();
            // The reply is sent only after the wipe and the IM logout; clear(true) commits
            // synchronously, so the stored data is already gone when the page hears back.
            function.onCallBack(GsonUtils.toJson(new JsTestBean(true, "", "", "APPclearToken")));
        });
        // data carries the maximum picture count and is passed unchanged in the event; the reply
        // comes later from onReceiveUploadBase64Event.
        webViewPatientBinding.patientWebView.registerHandler("APPselectPictures", (data, callBackFunction) -> {
            LogUtils.eTag("JSS", "可选图片的最大数量:" + data);
            //通过EventBus发送启动相册的事件，接收到事件后打开用户图库
            this.callBackFunction = callBackFunction;
            EventBus.getDefault().post(new OpenGalleryEvent(data));
        });
        webViewPatientBinding.patientWebView.registerHandler("APPenterIM", (data, callBackFunction) -> {
            //网页端请求进入IM时，首先需要做IM的登录，登录完成之后再将结果回传给网页端
            LogUtils.dTag(TAG, "App enter IM data:" + data);
            this.callBackFunction = callBackFunction;
            //这里是客户端登录的时候需要使用的用户名以及用户的ID
            EnterIMBean enterIMBean = GsonUtils.fromJson(data, EnterIMBean.class);
            // A payload that parses to null starts no IM login and so never gets a reply; the
            // member ID is turned into a string for the login call.
            if (enterIMBean != null) {
                logInIM(enterIMBean.getUserName(), enterIMBean.getMemberID() + "");
            }
        });
        // Request code 991 routes the recorder's result back through onActivityResult; the page's
        // data is handed to the recorder as the PatientInfo extra.
        webViewPatientBinding.patientWebView.registerHandler("APPvideoRecorder", (data, callBackFunction) -> {
            //视频录制
            this.callBackFunction = callBackFunction;
            LogUtils.dTag("PatientClientWebView", "收到的视频录制数据:" + data);
            Intent videoIntent = new Intent(this, VideoUploadActivity.class);
            videoIntent.putExtra("PatientInfo", data);
            ActivityUtils.startActivityForResult(this, videoIntent, 991);
        });
        // Uses request code 992 and, unlike the video handler, passes none of the page's data to
        // the recorder.
        webViewPatientBinding.patientWebView.registerHandler("APPaudioRecorder", (data, callBackFunction) -> {
            this.callBackFunction = callBackFunction;
            LogUtils.dTag("PatientClientWebView", "收到的视频录制数据:" + data);
            Intent audioIntent = new Intent(this, AudioUploadActivity.class);
            ActivityUtils.startActivityForResult(this, audioIntent, 992);
        });
    }

    /**
     * Completes the APPenterIM request whose handler stored the callback this reply uses.
     */
    @Override
    public void imLogInSuccess() {
        LogUtils.dTag(TAG, "将要跳转到聊天界面:" + V2TIMManager.getInstance().getLoginUser());
        //进入聊天界面之前，首先需要回传数据
        JsTestBean enterIM = new JsTestBean(true, "", "", "APPenterIM");
        String json = GsonUtils.toJson(enterIM);
        callBackFunction.onCallBack(json);
        //回调响应完成之后，跳转到聊天页面
        Intent chatIntent = new Intent(this, ChatActivity.class);
        ActivityUtils.startActivity(chatIntent);
    }

    /**
     * 重写BaseActivity的IM登录失败的方法，传递IM登录失败的信息
     */
    @Override
    public void imLogInFailed(String failedMsg) {
        // Base handling runs first, then the page gets success false under the same APPenterIM
        // name as the success path.
        super.imLogInFailed(failedMsg);
        JsTestBean enterIMFailed = new JsTestBean(false, "", "", "APPenterIM");
        String jsonFailed = GsonUtils.toJson(enterIMFailed);
        callBackFunction.onCallBack(jsonFailed);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: it goes one page back in the WebView when there is history, and
        // otherwise starts the double-press exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webViewPatientBinding.patientWebView.canGoBack()) {
                webViewPatientBinding.patientWebView.goBack();
            } else {
                exitAfterTwice();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Two back presses within 2000 ms exit the app. Example: a press at 10000 ms with exitTime 0
     * shows the toast and sets exitTime to 10000. A press at 11500 ms is 1500 ms later and exits,
     * while a press at 12500 ms would only warn again and restart the window.
     */
    public void exitAfterTwice() {
        if (System.currentTimeMillis() - exitTime > 2000) {
            ToastUtils.showShort("再按一次退出APP");
            exitTime = System.currentTimeMillis();
        } else {
            AppUtils.exitApp();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results or a null intent send nothing, leaving the page's request unanswered;
        // both request codes read the recorded media from the MediaBean extra.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                MediaBean mediaBean = data.getParcelableExtra("MediaBean");
                if (requestCode == 991) {
                    //视频录制回传
                    JsTestBean videoJsBean = new JsTestBean(true, "", mediaBean, "APPvideoRecorder");
                    String videoJs = GsonUtils.toJson(videoJsBean);
                    LogUtils.dTag("Patient", "视频数据:" + videoJs);
                    callBackFunction.onCallBack(videoJs);
                } else if (requestCode == 992) {
                    JsTestBean audioJsBean = new JsTestBean(true, "", mediaBean, "APPaudioRecorder");
                    String audioJs = GsonUtils.toJson(audioJsBean);
                    LogUtils.dTag("Patient", "音频数据:" + audioJs);
                    callBackFunction.onCallBack(audioJs);
                }
            }
        }
    }

    //每当程序中发送UploadBase64Event消息时，就会执行这个方法
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveUploadBase64Event(UploadBase64Event uploadBase64Event) {
        // The encoded images go in the second field as one string of data URIs joined by |, under
        // the APPselectPictures name that the stored callback belongs to.
        JsTestBean jsTestBean = new JsTestBean(true, uploadBase64Event.getBase64Str(), "", "APPselectPictures");
        String base64Json = GsonUtils.toJson(jsTestBean);
        LogUtils.aTag("JSS", uploadBase64Event.getBase64Str());
        callBackFunction.onCallBack(base64Json);
    }

    @Override
    protected void onDestroy() {
        // Also finishes SpaceActivity, which launched this screen and sits beneath it, and drops
        // any pending messages on the inherited handler.
        super.onDestroy();
        ActivityUtils.finishActivity(SpaceActivity.class);
        handler.removeCallbacksAndMessages(null);
        //Clears the resource cache. Note that the cache is per-application,
        //so this will clear the cache for all WebViews used.
        webViewPatientBinding.patientWebView.clearCache(true);
        // 清空表单数据
        webViewPatientBinding.patientWebView.clearFormData();
        // 清空WebView浏览历史记录
        webViewPatientBinding.patientWebView.clearHistory();
        // 移除WebView的所有子View
        webViewPatientBinding.patientWebView.removeAllViews();
        // Destroy comes last because the WebView must not be used after it; the clear calls above
        // need a live view.
        webViewPatientBinding.patientWebView.destroy();
    }
}
