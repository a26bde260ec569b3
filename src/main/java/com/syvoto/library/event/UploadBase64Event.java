/*
 * Immutable event holding the encoded pictures as one string, where each picture is a
 * data:image/jpg;base64 URI and the URIs are joined by "|".
 */
package com.syvoto.library.event;

/**
 * 选择的图片编码完成的事件，base64Str为用"|"连接的图片数据
 */
public class UploadBase64Event {

    private final String base64Str;

    public UploadBase64Event(String base64Str) {
        this.base64Str = base64Str;
    }

    public String getBase64Str() {
        return base64Str;
    }
}
