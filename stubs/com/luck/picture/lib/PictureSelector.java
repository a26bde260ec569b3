// Stand-in (stubs/) for the PictureSelector gallery, which no registry serves. The phone's gallery and
// camera are a device: the gallery is the DCIM folder of the device's storage, and the "user" picks the
// newest files of the asked kind that pass the limits the caller set (count, gif, size, video seconds).
// The camera and recorder forms return the newest file of that kind as the one just captured. Nothing
// there: onCancel. With isCompress the picked file itself is the compress path (the app compresses it
// with Luban next). Options that only change the picker's own screens are accepted and do nothing.
package com.luck.picture.lib;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PictureSelector {

    private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp");
    private static final List<String> VIDEO_TYPES = Arrays.asList("mp4", "3gp", "mkv", "webm", "mov");
    private static final List<String> AUDIO_TYPES = Arrays.asList("mp3", "m4a", "aac", "amr", "wav", "ogg");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int mimeType;
    private boolean camera;
    private int maxSelectNum = 9;
    private int minSelectNum = 1;
    private boolean gif = true;
    private boolean compress;
    private long maxFileSizeKb;
    private int videoMinSecond;
    private int videoMaxSecond;
    private boolean androidQTransform;

    private PictureSelector() {
    }

    /**
     * The activity is ignored here. The library keeps it to open its picker screens.
     */
    public static PictureSelector create(AppCompatActivity activity) {
        return new PictureSelector();
    }

    public PictureSelector openGallery(int mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public PictureSelector openCamera(int mimeType) {
        this.mimeType = mimeType;
        this.camera = true;
        return this;
    }

    public PictureSelector maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelector minSelectNum(int minSelectNum) {
        this.minSelectNum = minSelectNum;
        return this;
    }

    public PictureSelector isGif(boolean gif) {
        this.gif = gif;
        return this;
    }

    public PictureSelector isCompress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelector filterMaxFileSize(long kb) {
        this.maxFileSizeKb = kb;
        return this;
    }

    public PictureSelector videoMinSecond(int seconds) {
        this.videoMinSecond = seconds;
        return this;
    }

    public PictureSelector videoMaxSecond(int seconds) {
        this.videoMaxSecond = seconds;
        return this;
    }

    public PictureSelector isAndroidQTransform(boolean androidQTransform) {
        this.androidQTransform = androidQTransform;
        return this;
    }

    public PictureSelector imageEngine(ImageEngine engine) {
        return this;
    }

    public PictureSelector isCamera(boolean enable) {
        return this;
    }

    public PictureSelector isOpenClickSound(boolean enable) {
        return this;
    }

    public PictureSelector isPreviewImage(boolean enable) {
        return this;
    }

    public PictureSelector isPreviewVideo(boolean enable) {
        return this;
    }

    public PictureSelector isPreviewEggs(boolean enable) {
        return this;
    }

    public PictureSelector isEnablePreviewAudio(boolean enable) {
        return this;
    }

    public PictureSelector isWithVideoImage(boolean enable) {
        return this;
    }

    /**
     * Ignored here, whereas the library caps recording length with it. The camera form returns the
     * newest video whatever its length.
     */
    public PictureSelector recordVideoSecond(int seconds) {
        return this;
    }

    public PictureSelector setCameraAudioFormat(String format) {
        return this;
    }

    /**
     * The files are picked at once, on the caller's thread, with no screen shown; only the
     * callback is posted to the main looper. The minimum is at least 1, so an empty pick calls
     * `onCancel` even with `minSelectNum(0)`.
     */
    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        List<LocalMedia> picked = pick();
        mainHandler.post(() -> {
            if (picked.size() < Math.max(1, minSelectNum)) {
                listener.onCancel();
            } else {
                listener.onResult(picked);
            }
        });
    }

    private List<LocalMedia> pick() {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
        List<File> newestFirst = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        newestFirst.sort(Comparator.comparingLong(File::lastModified).reversed());
        int limit = camera ? 1 : maxSelectNum;
        List<LocalMedia> picked = new ArrayList<>();
        for (File file : newestFirst) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            String type = name.substring(name.lastIndexOf('.') + 1);
            if (picked.size() >= limit || !file.isFile() || !kind().contains(type)
                    || (!gif && type.equals("gif"))
                    || (maxFileSizeKb > 0 && file.length() > maxFileSizeKb * 1024)) {
                continue;
            }
            long duration = mimeType == PictureMimeType.TYPE_IMAGE ? 0 : durationOf(file.getPath());
            if (mimeType == PictureMimeType.TYPE_VIDEO && !camera
                    && ((videoMinSecond > 0 && duration < videoMinSecond * 1000L)
                    || (videoMaxSecond > 0 && duration > videoMaxSecond * 1000L))) {
                continue;
            }
            String path = file.getPath();
            picked.add(new LocalMedia(path, androidQTransform ? path : null, compress ? path : null, duration));
        }
        return picked;
    }

    private List<String> kind() {
        if (mimeType == PictureMimeType.TYPE_VIDEO) {
            return VIDEO_TYPES;
        }
        return mimeType == PictureMimeType.TYPE_AUDIO ? AUDIO_TYPES : IMAGE_TYPES;
    }

    private static long durationOf(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing held
            }
        }
    }
}
