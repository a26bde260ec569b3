/*
 * Static helpers that each open the PictureSelector library's gallery or camera screen for one
 * media kind (images, videos or audio) from an AppCompatActivity. Every method builds a fresh
 * selector, loads thumbnails through GlideEngine and passes the caller's OnResultCallbackListener
 * to forResult, so the chosen or recorded LocalMedia arrive through that listener rather than as a
 * return value. No state is shared between calls.
 */
package com.syvoto.library.utils;

import androidx.appcompat.app.AppCompatActivity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.syvoto.library.GlideEngine;

/*
* 通用获取图片、视频、拍照、录音的工具类
* */
public class PictureSelectorUtils {

    //打开相册选择图片
    public static void openAlbum(AppCompatActivity activity, int maxSelectNum, OnResultCallbackListener<LocalMedia> listener){
        // The caller's maxSelectNum caps the pick while at least one image is required. The camera
        // tile lets the user shoot a photo in place. GIFs are hidden, results are compressed, and
        // files above 20480 KB (20 MB, since the unit is kb) are filtered out.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .isCamera(true)
                .isOpenClickSound(true)
                .maxSelectNum(maxSelectNum)
                .minSelectNum(1)//最小选择数，默认1
                .isGif(false)//是否显示Gif
                .isCompress(true)//是否压缩
                .filterMaxFileSize(20480L)//单位kb
                .isPreviewImage(true)
                .isPreviewEggs(true)//预览时是否可以选中图片，在预览界面右下角
                .isAndroidQTransform(true)//android 10 需要设置 true
                .forResult(listener);
    }

    //选择相册中的视频
    public static void openVideoChoose(AppCompatActivity activity, OnResultCallbackListener<LocalMedia> listener){
        // Only existing videos between 1 and 120 seconds (60*2) are listed. The camera tile is
        // off, so the 120-second recording limit applies only if recording is reached some other
        // way. No selection counts are set here.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofVideo())
                .imageEngine(GlideEngine.createGlideEngine())
                .isCamera(false)
                .isOpenClickSound(true)
                .isPreviewEggs(true)//预览时是否可以选中图片，在预览界面右下角
                .isPreviewVideo(true)//在预览时是否可以播放视频
                .videoMaxSecond(60*2)//显示多少秒以内的视频  秒为单位
                .videoMinSecond(1)//显示多少秒以上的视频  秒为单位
                .recordVideoSecond(60*2)//录制视频秒数 默认60s
                .isAndroidQTransform(true)//android 10 需要设置 true
                .isWithVideoImage(true)//同时选中视频和图片；minSelectNum、maxSelectNum分别作用于两种类型选择数量
                .forResult(listener);
    }

    //打开视频录制器
    public static void openVideoRecorder(AppCompatActivity activity, OnResultCallbackListener<LocalMedia> listener){
        // openCamera goes straight to the recorder instead of a gallery, and recordVideoSecond
        // stops a clip at 120 seconds.
        PictureSelector.create(activity)
                .openCamera(PictureMimeType.ofVideo())
                .imageEngine(GlideEngine.createGlideEngine())
                .isOpenClickSound(true)
                .isPreviewEggs(true)//预览时是否可以选中图片，在预览界面右下角
                .isPreviewVideo(true)//在预览时是否可以播放视频
                .recordVideoSecond(60*2)//录制视频秒数 默认60s
                .isAndroidQTransform(true)//android 10 需要设置 true
                .isWithVideoImage(true)//同时选中视频和图片；minSelectNum、maxSelectNum分别作用于两种类型选择数量
                .forResult(listener);
    }

    /*打开声音录制器
    *
    * */
    public static void openAudioRecorder(AppCompatActivity activity, OnResultCallbackListener<LocalMedia> listener){
        // The recorder saves audio with the .mp3 extension, and the min and max counts of 1 make a
        // single recording the result.
        PictureSelector.create(activity)
                .openCamera(PictureMimeType.ofAudio())
                .imageEngine(GlideEngine.createGlideEngine())
                .isOpenClickSound(true)
                .isPreviewEggs(true)//预览时是否可以选中图片，在预览界面右下角
                .isAndroidQTransform(true)//android 10 需要设置 true
                .maxSelectNum(1)//最多选择1个
                .minSelectNum(1)//最小选择数1个
                .setCameraAudioFormat(".mp3")//录音格式 mp3
                .isWithVideoImage(true)//同时选中视频和图片；minSelectNum、maxSelectNum分别作用于两种类型选择数量
                .forResult(listener);
    }

    /*打开声音选择器
    * */
    public static void openAudioChoose(AppCompatActivity activity, OnResultCallbackListener<LocalMedia> listener){
        // The camera tile on the audio list lets the user record instead of picking. The min and
        // max of 1 require exactly one clip, which can be played before it is chosen.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofAudio())
                .imageEngine(GlideEngine.createGlideEngine())
                .isCamera(true)
                .isOpenClickSound(true)
                .isPreviewEggs(true)//预览时是否可以选中图片，在预览界面右下角
                .isAndroidQTransform(true)//android 10 需要设置 true
                .isEnablePreviewAudio(true)//是否支持预览音频
                .maxSelectNum(1)//最多选择1个
                .minSelectNum(1)//最小选择数1个
                .forResult(listener);
    }
}
