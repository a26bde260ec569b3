/*
 * Supplies one shared image-loading engine to the album picker.
 */
package com.syvoto.library;

import com.luck.picture.lib.engine.ImageEngine;

/**
 * 相册选择器使用的图片加载引擎
 */
public class GlideEngine implements ImageEngine {

    private static GlideEngine instance;

    private GlideEngine() {
    }

    /**
     * The instance is made on the first call, and every later call returns that same object.
     */
    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }
}
