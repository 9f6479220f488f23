/*
 * Replacement for Alibaba OSS Android SDK 1.x's OSSException: why an object operation failed.
 */
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {

    private static final long serialVersionUID = 1L;

    public OSSException(String message, Throwable cause) {
        super(message, cause);
    }
}
