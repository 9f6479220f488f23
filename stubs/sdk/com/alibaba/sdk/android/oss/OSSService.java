/*
 * Replacement for Alibaba OSS Android SDK 1.x's OSSService: gives buckets and their objects; the
 * objects are files in a local folder (see OSSFile).
 */
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

public class OSSService {

    OSSService() {
    }

    public void setCustomStandardTimeWithEpochSec(long epochSec) {
        // local files need no signed requests, so there is no clock to set
    }

    public OSSBucket getOssBucket(String bucketName) {
        return new OSSBucket(bucketName);
    }

    public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
        return new OSSFile(bucket, objectKey);
    }
}
