/*
 * Replacement for Alibaba OSS Android SDK 1.x's OSSBucket: a bucket is a folder under the OSS
 * root (see OSSFile).
 */
package com.alibaba.sdk.android.oss.storage;

public class OSSBucket {

    final String bucketName;

    public OSSBucket(String bucketName) {
        this.bucketName = bucketName;
    }
}
