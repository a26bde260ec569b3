/*
 * Plain holder for a function name, a message, a success flag and an optional data string; the
 * three-argument constructor leaves data null.
 */
package com.syvoto.library.bean;

public class JsParamBean {

    private String funcName;

    private String message;

    private boolean success;

    private String data;

    public JsParamBean(String funcName, String message, boolean success) {
        this.funcName = funcName;
        this.message = message;
        this.success = success;
    }

    public JsParamBean(String funcName, String message, boolean success, String data) {
        this.funcName = funcName;
        this.message = message;
        this.success = success;
        this.data = data;
    }
}
