/*
 * Profile data sent after the first login: a nickname and an icon, stored as plain strings with
 * plain accessors.
 */
package com.renredex.cxbx.model;

/**
 * 首次登录后完善资料：昵称和头像（OSS 上的对象名）
 */
public class FillInfo {

    private String nickName;

    private String icon;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
