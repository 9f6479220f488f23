/*
 * Stand-in for the Baidu location SDK's LocationClientOption. The stand-in client takes its
 * place from a run or a test (LocationClient.setPlace), so these settings change nothing.
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    /**
     * Ignored here; the SDK locates again every scanSpan milliseconds when it is 1000 or more.
     */
    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean needAddress) {
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
    }
}
