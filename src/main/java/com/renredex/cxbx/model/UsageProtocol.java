package com.renredex.cxbx.model;

/**
 * 使用协议
 * agreement is a relative path; the caller prefixes "/".
 */
public class UsageProtocol {

    /**
     * A relative path; the caller adds the leading "/", not this class.
     */
    private String agreement;

    public String getAgreement() {
        return agreement;
    }

    public void setAgreement(String agreement) {
        this.agreement = agreement;
    }
}
