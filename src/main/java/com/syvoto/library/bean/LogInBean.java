/*
 * Read-only login data from APPsaveMemberToken JSON. BridgeTest shows token, userName and memberID
 * being stored under USER_TOKEN, NICK_NAME and MEMBER_ID.
 */
package com.syvoto.library.bean;

/**
 * 网页端登录成功后传递的用户信息
 */
public class LogInBean {

    private String token;

    private String userName;

    private String memberID;

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public String getMemberID() {
        return memberID;
    }
}
