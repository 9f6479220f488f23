package com.renredex.cxbx.model;

/**
 * Carries a mobile and its verify code (/user/checkVerifyCode), or only an id when the
 * commune service reuses it to approve a join request or accept an invitation.
 */
public class UpdateReceiver {

    /**
     * Null when the object is only used to pass an id.
     */
    private String mobile;

    private String verifyCode;

    /**
     * 0 when unset, as in the mobile form; set only for approving a join request or accepting an
     * invitation.
     */
    private long id;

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

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
