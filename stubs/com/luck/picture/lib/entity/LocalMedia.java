// Stand-in (stubs/) for the PictureSelector gallery, which no registry serves: one picked file.
package com.luck.picture.lib.entity;

import androidx.annotation.NonNull;

public class LocalMedia {

    private final String realPath;
    private final String androidQToPath;
    private final String compressPath;
    private final long duration;

    /**
     * Fields are set once here, with no setters, unlike PictureSelector's LocalMedia, which has
     * setters.
     */
    public LocalMedia(String realPath, String androidQToPath, String compressPath, long duration) {
        this.realPath = realPath;
        this.androidQToPath = androidQToPath;
        this.compressPath = compressPath;
        this.duration = duration;
    }

    public String getRealPath() {
        return realPath;
    }

    public String getAndroidQToPath() {
        return androidQToPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    /** In milliseconds; 0 for images. */
    public long getDuration() {
        return duration;
    }

    @NonNull
    @Override
    public String toString() {
        return "LocalMedia{path=" + realPath + ", duration=" + duration + "}";
    }
}
