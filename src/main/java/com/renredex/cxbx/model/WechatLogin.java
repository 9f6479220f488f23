/*
 * Request body for logging in through WeChat: the openId of the WeChat account and the nickname to
 * use, both plain strings.
 */
package com.renredex.cxbx.model;

/**
 * 微信登录的请求体
 */
public class WechatLogin {

    private String openId;

    private String nickName;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
