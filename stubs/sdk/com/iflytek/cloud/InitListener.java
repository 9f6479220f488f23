/*
 * Stand-in for iFlytek MSC's InitListener (same callback as the SDK).
 */
package com.iflytek.cloud;

public interface InitListener {

    public void onInit(int code);
}
