/*
 * Immutable event holding the page's picture limit as text, for example "2" from
 * APPselectPictures.
 */
package com.syvoto.library.event;

/**
 * 打开用户相册的事件，data为可选图片的最大数量
 */
public class OpenGalleryEvent {

    private final String data;

    public OpenGalleryEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
