/*
 * Lets the user pick a video through the picker or record one with an external recorder, previews
 * it in a GSY player, and uploads it with a typed title. The results come back to onResult
 * (picker) or to onActivityResult (recorder). The recorder's content is first copied into the
 * app's movies folder so that a file path exists. Either route sets videoPath and starts playback,
 * and uploadVideo reads videoPath and the title field. On a successful upload a MediaBean is
 * returned as the activity result. Patient text sent as JSON in the "PatientInfo" extra is shown
 * on screen.
 */
package com.syvoto.library.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.syvoto.library.R;
import com.syvoto.library.base.BaseActivity;
import com.syvoto.library.bean.MediaBean;
import com.syvoto.library.bean.WebPageBean;
import com.syvoto.library.tx_upload.TXUGCPublish;
import com.syvoto.library.tx_upload.TXUGCPublishTypeDef;
import com.syvoto.library.utils.SignatureUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;

/**
 * 上传视频，并设置视频标题，关联患者信息
 */
public class VideoUploadActivity extends BaseActivity implements View.OnClickListener, OnResultCallbackListener<LocalMedia> {

    private AppCompatTextView btnChooseVideo;
    private AppCompatTextView btnVideoRecorder;
    private AppCompatImageView imageBack;
    private AppCompatImageView imageVideoPlaceHolder;//视频预览的图片
    private StandardGSYVideoPlayer videoView;//视频控件
    private AppCompatTextView textPatientInfo;//患者信息
    private AppCompatTextView btnUploadVideo;//视频上传
    private AppCompatEditText textVideoTitle;//视频标题
    private AppCompatTextView btnCancelUploadVideo;//取消

    //视频的路径，可能是录制视频的路径，也可能是选择视频的路径
    private String videoPath;
    //获取自带录像app的录制的视频
    private File recorderVideoFile;
    //视频标题
    private String videoTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_upload);

        //获取控件
        btnChooseVideo = findViewById(R.id.btnChooseVideo);
        btnVideoRecorder = findViewById(R.id.btnVideoRecorder);
        imageBack = findViewById(R.id.imageBack);
        imageVideoPlaceHolder = findViewById(R.id.imageVideoPlaceHolder);
        videoView = findViewById(R.id.videoView);
        textPatientInfo = findViewById(R.id.textPatientInfo);
        btnUploadVideo = findViewById(R.id.btnUploadVideo);
        textVideoTitle = findViewById(R.id.textVideoTitle);
        btnCancelUploadVideo = findViewById(R.id.btnCancelUploadVideo);

        //设置监听
        btnChooseVideo.setOnClickListener(this);
        btnVideoRecorder.setOnClickListener(this);
        imageBack.setOnClickListener(this);
        btnUploadVideo.setOnClickListener(this);
        btnCancelUploadVideo.setOnClickListener(this);

        //视频播放器的一些设置,隐藏全屏播放按钮，返回按钮
        videoView.getFullscreenButton().setVisibility(View.GONE);
        videoView.getBackButton().setVisibility(View.GONE);

        //解析传过来的患者的信息
        String webPageBeanJson = getIntent().getStringExtra("PatientInfo");
        // When the extra is missing or parses to null, the patient text keeps its layout value; a
        // null patient info becomes an empty string.
        if (webPageBeanJson != null) {
            WebPageBean webPageBean = GsonUtils.fromJson(webPageBeanJson, WebPageBean.class);
            if (webPageBean != null) {
                String info = webPageBean.getPatientInfo() == null ? "" : webPageBean.getPatientInfo();
                textPatientInfo.setText(info);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back and cancel finish without setting a result, so the caller receives no MediaBean
        // from them.
        if (v.getId() == R.id.btnChooseVideo) {
            //选择视频
            openVideoChoose(this, this);
        } else if (v.getId() == R.id.btnVideoRecorder) {
            //录制视频
            openVideoRecorder(this);
        } else if (v.getId() == R.id.imageBack) {
            //退出上传
            ActivityUtils.finishActivity(this);
        } else if (v.getId() == R.id.btnUploadVideo) {
            //上传视频
            uploadVideo();
        } else if (v.getId() == R.id.btnCancelUploadVideo) {
            //取消上传视频，关闭当前页
            ActivityUtils.finishActivity(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with request code 996 and RESULT_OK is handled here; cancelled or other
        // results are passed only to super.
        if (requestCode == 996 && resultCode == RESULT_OK) {
            try {
                // The returned content is opened read-only and copied, so the player and uploader
                // get a plain file path instead of a content URI.
                AssetFileDescriptor videoAsset = getContentResolver().openAssetFileDescriptor(data.getData(), "r");
                FileInputStream fis = videoAsset.createInputStream();
                // The copy is named after the current time in milliseconds, e.g. 1234567.mp4,
                // under the app's external movies directory.
                recorderVideoFile = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), System.currentTimeMillis() + ".mp4");
                FileOutputStream fos = new FileOutputStream(recorderVideoFile);
                byte[] buf = new byte[1024];
                int len;
                // Up to 1024 bytes are copied per pass, and the loop stops once read returns 0 or
                // -1.
                while ((len = fis.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
                fis.close();
                fos.close();
                videoAsset.close();

                // The placeholder is hidden and the player shown only after the copy has finished.
                imageVideoPlaceHolder.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);

                //播放视频
                videoPath = recorderVideoFile.getAbsolutePath();
                videoPlayerStart(videoPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //开始播放视频
    private void videoPlayerStart(String path) {
        videoView.setUp(path, true, "");
        videoView.startPlayLogic();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback follows the activity lifecycle, pausing here and resuming in onResume.
        videoView.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.onVideoResume();
    }

    //上传视频
    private void uploadVideo() {
        if (StringUtils.isEmpty(videoPath)) {
            ToastUtils.showShort("请选择要上传的视频");
        } else {
            //当视频路径不为空，获取输入的视频标题
            videoTitle = textVideoTitle.getText() == null ? "" : textVideoTitle.getText().toString().trim();

            //显示等待上传
            showWaitingDialog(1);

            //上传到腾讯云
            TXUGCPublish uploadInstance = new TXUGCPublish(getApplicationContext(), "independence_android");
            //设置上传结果监听
            uploadInstance.setListener(new TXUGCPublishTypeDef.ITXVideoPublishListener() {
                @Override
                public void onPublishProgress(long uploadBytes, long totalBytes) {

                }

                @Override
                public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult result) {
                    dismissWaitingDialog();
                    LogUtils.dTag("VideoUpload", "视频上传:" + result.coverURL);
                    // A retCode of 0 is success; any other code takes the failure branch and keeps
                    // the screen open so the user can retry.
                    if (result.retCode == 0) {
                        //上传成功
                        MediaBean mediaBean = new MediaBean(result.videoId, result.videoURL, videoTitle == null ? "" : videoTitle);
                        Intent data = new Intent();
                        data.putExtra("MediaBean", mediaBean);
                        // The result is set before the delayed finish so the caller gets the
                        // MediaBean.
                        setResult(RESULT_OK, data);
                        // The tip shows 1000 ms after completion and the activity finishes at 2500
                        // ms, so the tip stays up about 1.5 s.
                        handler.postDelayed(() -> showTipDialog(result.retCode, result.descMsg, 1), 1000);
                        handler.postDelayed(() -> ActivityUtils.finishActivity(VideoUploadActivity.this), 2500);
                    } else {
                        //上传失败
                        handler.postDelayed(() -> showTipDialog(result.retCode, result.descMsg, 1), 1000);
                        LogUtils.dTag("VideoUpload", "上传错误码:" + result.retCode);
                        LogUtils.dTag("VideoUpload", "上传错误信息:" + result.descMsg);
                    }
                }
            });
            //生成上传签名
            SignatureUtils signatureUtils = new SignatureUtils();
            signatureUtils.setSecretId("YOUR_SECRET_ID");
            signatureUtils.setSecretKey("YOUR_SECRET_KEY");
            // The signature time is in seconds, e.g. 1234567 ms gives 1234.
            signatureUtils.setCurrentTime(System.currentTimeMillis() / 1000);
            signatureUtils.setRandom(new Random().nextInt(Integer.MAX_VALUE));
            // 5 * 60 gives 300 seconds of validity.
            signatureUtils.setSignValidDuration(5 * 60);//签名有效时常5分钟
            //自己需要上传的视频
            TXUGCPublishTypeDef.TXPublishParam param = new TXUGCPublishTypeDef.TXPublishParam();
            param.signature = signatureUtils.getUploadSignature();
            param.videoPath = Uri.parse(videoPath).toString();
            // The returned code is only logged; the outcome is handled in onPublishComplete.
            int publishCode = uploadInstance.publishVideo(param);
            LogUtils.dTag("publishCode", "publishCode:" + publishCode);
        }
    }

    @Override
    public void onResult(List<LocalMedia> result) {
        // An empty result leaves the screen as it was, and only the first picked item is used.
        if (!result.isEmpty()) {
            LocalMedia localMedia = result.get(0);
            imageVideoPlaceHolder.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            // From Android Q the picker's copied path is used instead of the real path, and the
            // same path is stored and played.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //适配android10，androidQ以上版本
                videoPath = localMedia.getAndroidQToPath();
                videoPlayerStart(localMedia.getAndroidQToPath());
            } else {
                videoPath = localMedia.getRealPath();
                videoPlayerStart(localMedia.getRealPath());
            }
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every video held by the shared GSY manager when this screen is destroyed.
        GSYVideoManager.releaseAllVideos();
    }
}
