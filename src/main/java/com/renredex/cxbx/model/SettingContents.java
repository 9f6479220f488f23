/*
 * Settings-page content received as one object: the two agreement addresses, three contact
 * channels, and the latest version's number and location. All of them are held as strings.
 */
package com.renredex.cxbx.model;

/**
 * 设置页的内容：协议地址、联系方式和最新版本
 * versionNum holds an int as text; the caller parses it.
 */
public class SettingContents {

    /**
     * Agreement fields hold addresses as strings. Nothing here validates or resolves them.
     */
    private String usageAgreement;

    private String dataAccessAgreement;

    private String phone;

    private String weixin;

    private String email;

    /**
     * Kept as text although it holds an int. A non-numeric value therefore fails only where the
     * caller parses it, not when the object is filled.
     */
    private String versionNum;

    private String versionUrl;

    public String getUsageAgreement() {
        return usageAgreement;
    }

    public void setUsageAgreement(String usageAgreement) {
        this.usageAgreement = usageAgreement;
    }

    public String getDataAccessAgreement() {
        return dataAccessAgreement;
    }

    public void setDataAccessAgreement(String dataAccessAgreement) {
        this.dataAccessAgreement = dataAccessAgreement;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getVersionNum() {
        return versionNum;
    }

    public void setVersionNum(String versionNum) {
        this.versionNum = versionNum;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    public void setVersionUrl(String versionUrl) {
        this.versionUrl = versionUrl;
    }
}
