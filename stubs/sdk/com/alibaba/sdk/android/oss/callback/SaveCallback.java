/*
 * Replacement for Alibaba OSS Android SDK 1.x's SaveCallback (same callbacks as the SDK).
 */
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface SaveCallback {

    public void onSuccess(String objectKey);

    public void onFailure(String objectKey, OSSException ossException);

    public void onProgress(String objectKey, int byteCount, int totalSize);
}
