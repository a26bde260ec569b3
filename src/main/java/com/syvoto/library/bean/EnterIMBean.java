/*
 * Read-only userName and memberID sent by the page's APPenterIM request, as in
 * {"userName":…,"memberID":…}.
 */
package com.syvoto.library.bean;

/**
 * 网页端请求进入IM时传递的数据
 */
public class EnterIMBean {

    private String userName;

    private String memberID;

    public String getUserName() {
        return userName;
    }

    public String getMemberID() {
        return memberID;
    }
}
