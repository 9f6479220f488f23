/*
 * Request body holding just the new nickname string, with no user id.
 */
package com.renredex.cxbx.model;

/**
 * 修改昵称
 */
public class UpdateName {

    private String nickName;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
