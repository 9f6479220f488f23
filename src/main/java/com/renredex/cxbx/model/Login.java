/*
 * Request body pairing a mobile number with its verify code. Both fields are plain strings with no
 * checks or formatting applied here.
 */
package com.renredex.cxbx.model;

/**
 * 用户登录的请求体
 * @see /user/login
 */
public class Login {

    private String mobile;

    private String verifyCode;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
