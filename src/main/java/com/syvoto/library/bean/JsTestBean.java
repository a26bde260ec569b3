/*
 * Holds a success flag, message, arbitrary data object and function name, and prints all four
 * through toString for logging or debugging.
 */
package com.syvoto.library.bean;

import androidx.annotation.NonNull;

public class JsTestBean {

    private boolean success;

    private String message;

    private Object data;

    private String funcName;

    public JsTestBean(boolean success, String message, Object data, String funcName) {
        this.success = success;
        this.message = message;
        this.data = data;
        this.funcName = funcName;
    }

    @NonNull
    @Override
    public String toString() {
        // Data is an Object but is still wrapped in single quotes; a null field prints as the text
        // null.
        return "JsTestBean{" +
                "success=" + success +
                ", message='" + message + '\'' +
                ", data='" + data + '\'' +
                ", funcName='" + funcName + '\'' +
                '}';
    }
}
