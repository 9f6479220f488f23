/*
 * Request body for user feedback from the settings page: the advice text and a contact string,
 * both passed through without checks.
 */
package com.renredex.cxbx.model;

/**
 * 意见反馈的请求体
 */
public class SettingFeedback {

    private String advice;

    private String contactInfo;

    public String getAdvice() {
        return advice;
    }

    public void setAdvice(String advice) {
        this.advice = advice;
    }

    public String getContactInfo() {
        return contactInfo;
    }

    public void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
    }
}
