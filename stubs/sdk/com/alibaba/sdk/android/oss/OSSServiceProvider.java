/*
 * Replacement for Alibaba OSS Android SDK 1.x's OSSServiceProvider: hands out the one OSSService,
 * which keeps objects as files in a local folder (see OSSFile).
 */
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {

    private static OSSService service;

    public static synchronized OSSService getService() {
        if (service == null) {
            service = new OSSService();
        }
        return service;
    }
}
