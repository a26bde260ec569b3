/*
 * Launches the web portal screen and then serves its picture requests from underneath it. It
 * receives OpenGalleryEvent, lets the user choose images, compresses each one with Luban, encodes
 * the results as base64 data URIs and posts the joined string as an UploadBase64Event. Compression
 * runs asynchronously per image. All callbacks share one builder and one counter, so the event is
 * posted once, after the last image finishes.
 */
package com.syvoto.YZHpatient;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.syvoto.library.base.BaseActivity;
import com.syvoto.library.event.OpenGalleryEvent;
import com.syvoto.library.event.UploadBase64Event;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class SpaceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout is set; this activity only starts the web view screen and stays in the stack
        // below it.
        ActivityUtils.startActivity(new Intent(this, PatientClientWebViewActivity.class));
    }

    /**
     * The event's data is passed to openAlbum unchanged; onCancel does nothing, so a cancelled
     * selection leaves the page's request unanswered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveOpenGalleryEvent(OpenGalleryEvent openGalleryEvent) {
        //处理接收到启动用户相册的事件
        openAlbum(SpaceActivity.this, openGalleryEvent.getData(), new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                // Shared by all compress callbacks, so results are appended in completion order;
                // the event is sent once every selected image has finished.
                StringBuilder base64Builder = new StringBuilder();
                // A one-element array is used because the anonymous listeners can only capture
                // effectively final locals but must increment the count. Example: with three
                // images and one failing, the count goes 1, 2, 3, and at 3 the event carries the
                // two encoded images.
                int[] finishedCount = {0};
                // An empty or null selection starts no compression and sends nothing.
                if (result != null && !result.isEmpty()) {
                    for (int index = 0; index < result.size(); index++) {
                        LogUtils.eTag("TAG", "result.get(index)==" + result.get(index));
                        // Each image is loaded from its compress path. ignoreBy(100) leaves images
                        // under 100 KB uncompressed, and output goes to the app's external
                        // compress_img directory. The filter returns false for empty paths and
                        // GIFs, so those are not compressed.
                        Luban.with(SpaceActivity.this)
                                .load(result.get(index).getCompressPath())
                                .ignoreBy(100)
                                .setTargetDir(getExternalFilesDir("compress_img").getAbsolutePath())
                                .filter(path -> !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif")))
                                .setCompressListener(new OnCompressListener() {
                                    @Override
                                    public void onStart() {
                                        //压缩开始前调用
                                        LogUtils.dTag("ImageCompressEngine", "开始图片压缩");
                                    }

                                    @Override
                                    public void onSuccess(File file) {
                                        //压缩成功后调用，返回压缩后的图片文件
                                        LogUtils.dTag("TAG", "图片压缩成功:" + file.getAbsolutePath());
                                        // The separator goes only between entries, giving for
                                        // example
                                        // data:image/jpg;base64,AAA|data:image/jpg;base64,BBB for
                                        // two images.
                                        if (base64Builder.length() > 0) {
                                            base64Builder.append("|");
                                        }
                                        base64Builder.append("data:image/jpg;base64,").append(bitmapToBase64(BitmapFactory.decodeFile(file.getAbsolutePath())));
                                        sendUploadBase64Event(++finishedCount[0], result, base64Builder);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        //当压缩过程出现问题时调用
                                        LogUtils.dTag("ImageCompressEngine", "图片压缩出错:" + e.getMessage());
                                        // A failed image still counts as finished so the others
                                        // are delivered.
                                        sendUploadBase64Event(++finishedCount[0], result, base64Builder);
                                    }
                                }).launch();
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void sendUploadBase64Event(int finishedCount, List<LocalMedia> result, StringBuilder base64Builder) {
        // Sends only when every selected image has finished and something was encoded; an
        // all-failed selection sends nothing.
        if (finishedCount == result.size() && !StringUtils.isTrimEmpty(base64Builder.toString())) {
            //发送给网页端数据
            UploadBase64Event eventBase64 = new UploadBase64Event(base64Builder.toString());
            // PatientClientWebViewActivity's subscriber turns this event into the
            // APPselectPictures reply to the page.
            EventBus.getDefault().post(eventBase64);
        }
    }
}
