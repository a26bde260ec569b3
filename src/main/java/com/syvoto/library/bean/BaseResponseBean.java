/*
 * Read-only success flag and message of a server reply. There are no setters, so values come only
 * from parsing.
 */
package com.syvoto.library.bean;

/**
 * 后台接口统一的返回格式
 */
public class BaseResponseBean {

    private boolean success;

    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
