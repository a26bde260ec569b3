/*
 * Lets the user record or pick one audio clip, preview it with a single MediaPlayer, and upload
 * it, returning the uploaded media to the caller as the activity result. The picker or recorder
 * delivers its choice to onResult, which prepares the player and sets audioPath. The play button
 * and uploadAudio both read audioPath, so they only act after a clip has been prepared. The upload
 * builds a fresh signature, hands the path to TXUGCPublish, and acts on the outcome only in the
 * publish listener.
 */
package com.syvoto.library.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.syvoto.library.R;
import com.syvoto.library.base.BaseActivity;
import com.syvoto.library.bean.MediaBean;
import com.syvoto.library.tx_upload.TXUGCPublish;
import com.syvoto.library.tx_upload.TXUGCPublishTypeDef;
import com.syvoto.library.utils.SignatureUtils;

import java.io.IOException;
import java.util.List;
import java.util.Random;

public class AudioUploadActivity extends BaseActivity implements View.OnClickListener, OnResultCallbackListener<LocalMedia> {

    private AppCompatImageView imageBack;
    private AppCompatImageView btnPlayOrPauseAudio;
    private AppCompatTextView btnAudioRecorder;
    private AppCompatTextView btnChooseAudio;
    private AppCompatTextView btnCancelUploadAudio;
    private AppCompatTextView btnUploadAudio;
    /**
     * One player is reused for every clip picked: onResult resets it before loading a new source,
     * and onDestroy releases it.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * Set only in onResult, and cleared there when preparing the player fails, so a non-empty
     * value means the player holds a prepared clip.
     */
    private String audioPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_upload);

        imageBack = findViewById(R.id.imageBack);
        btnPlayOrPauseAudio = findViewById(R.id.btnPlayOrPauseAudio);
        btnAudioRecorder = findViewById(R.id.btnAudioRecorder);
        btnChooseAudio = findViewById(R.id.btnChooseAudio);
        btnCancelUploadAudio = findViewById(R.id.btnCancelUploadAudio);
        btnUploadAudio = findViewById(R.id.btnUploadAudio);

        //按钮监听
        imageBack.setOnClickListener(this);
        btnAudioRecorder.setOnClickListener(this);
        btnChooseAudio.setOnClickListener(this);
        btnCancelUploadAudio.setOnClickListener(this);
        btnUploadAudio.setOnClickListener(this);
        btnPlayOrPauseAudio.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back and cancel both finish without calling setResult, so the caller gets no MediaBean
        // from either.
        if (v.getId() == R.id.imageBack) {
            //退出上传录音
            ActivityUtils.finishActivity(this);
        } else if (v.getId() == R.id.btnAudioRecorder) {
            //打开录音机
            openAudioRecorder(this, this);
        } else if (v.getId() == R.id.btnChooseAudio) {
            //选择录音文件
            openAudioChoose(this, this);
        } else if (v.getId() == R.id.btnCancelUploadAudio) {
            //关闭或者取消上传
            ActivityUtils.finishActivity(this);
        } else if (v.getId() == R.id.btnUploadAudio) {
            //上传录音
            uploadAudio();
        } else if (v.getId() == R.id.btnPlayOrPauseAudio) {
            //播放或者暂停播放
            if (StringUtils.isEmpty(audioPath)) {
                ToastUtils.showShort("没有录音文件");
            } else {
                // Pause and start act on the clip prepared in onResult, so the same button toggles
                // playback of whatever was picked last.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
            }
        }
    }

    //上传音频
    private void uploadAudio() {
        if (StringUtils.isEmpty(audioPath)) {
            ToastUtils.showShort("请选择录音文件");
        } else {
            // The audio screen passes 2 to the waiting and tip dialog helpers, where the video
            // screen passes 1.
            showWaitingDialog(2);
            //构造上传实例
            TXUGCPublish uploadInstance = new TXUGCPublish(getApplicationContext(), "independence_android");
            //设置上传结果监听
            uploadInstance.setListener(new TXUGCPublishTypeDef.ITXMediaPublishListener() {
                @Override
                public void onMediaPublishComplete(TXUGCPublishTypeDef.TXMediaPublishResult result) {
                    dismissWaitingDialog();
                    // A retCode of 0 is success; any other code takes the failure branch and
                    // leaves the screen open for another try.
                    if (result.retCode == 0) {
                        //上传成功
                        MediaBean mediaBean = new MediaBean(result.mediaId, result.mediaURL, "");//直接上传录音不见的有标题
                        Intent data = new Intent();
                        data.putExtra("MediaBean", mediaBean);
                        // The result is set before the delayed finish so the caller receives the
                        // MediaBean when the activity closes.
                        setResult(RESULT_OK, data);
                        // The tip appears 1000 ms after completion and the activity finishes at
                        // 2500 ms, which leaves the tip on screen for about 1.5 s.
                        handler.postDelayed(() -> showTipDialog(result.retCode, result.descMsg, 2), 1000);
                        handler.postDelayed(() -> ActivityUtils.finishActivity(AudioUploadActivity.this), 2500);
                    } else {
                        //上传失败
                        handler.postDelayed(() -> showTipDialog(result.retCode, result.descMsg, 2), 1000);
                        LogUtils.dTag("AudioUpload", "上传错误码:" + result.retCode);
                        LogUtils.dTag("AudioUpload", "上传错误信息:" + result.descMsg);
                    }
                }

                @Override
                public void onMediaPublishProgress(long uploadBytes, long totalBytes) {

                }
            });
            //生成上传签名
            SignatureUtils signatureUtils = new SignatureUtils();
            signatureUtils.setSecretId("YOUR_SECRET_ID");
            signatureUtils.setSecretKey("YOUR_SECRET_KEY");
            // The signature time is in whole seconds: a clock of 1234567 ms gives 1234.
            signatureUtils.setCurrentTime(System.currentTimeMillis() / 1000);
            signatureUtils.setRandom(new Random().nextInt(Integer.MAX_VALUE));
            // 5 * 60 = 300 seconds of validity, counted from the time set above.
            signatureUtils.setSignValidDuration(5 * 60);//签名有效时常5分钟
            //自己需要上传的媒体
            TXUGCPublishTypeDef.TXMediaPublishParam param = new TXUGCPublishTypeDef.TXMediaPublishParam();
            param.signature = signatureUtils.getUploadSignature();
            param.mediaPath = Uri.parse(audioPath).toString();
            // The returned code is only logged; success or failure is acted on only in
            // onMediaPublishComplete.
            int publishCode = uploadInstance.publishMedia(param);
            LogUtils.dTag("publishCode", "publishCode:" + publishCode);
        }
    }

    @Override
    public void onResult(List<LocalMedia> result) {
        // An empty result changes nothing, and only the first item is used when several are
        // returned.
        if (!result.isEmpty()) {
            LocalMedia localMedia = result.get(0);
            LogUtils.dTag("AudioUploadActivity", "audio media:" + localMedia);
            // Durations of 121000 or more are refused with the 120-second toast, so 120500 is
            // accepted while 121000 is not.
            if (localMedia.getDuration() >= 121000) {
                ToastUtils.showShort("选择的录音时长不能超过120秒");
            } else {
                // Reset puts the player back in the idle state, which setDataSource requires when
                // a second clip is loaded after one was already prepared.
                mediaPlayer.reset();//重置设置MediaPlayer
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    audioPath = localMedia.getAndroidQToPath();
                } else {
                    audioPath = localMedia.getRealPath();
                }
                try {
                    mediaPlayer.setDataSource(audioPath);
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Clearing the path makes play and upload show their "no file" toasts instead
                    // of acting on a player that never prepared.
                    audioPath = null;
                }
            }
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release frees the player's native resources once the screen is gone.
        mediaPlayer.release();
    }
}
