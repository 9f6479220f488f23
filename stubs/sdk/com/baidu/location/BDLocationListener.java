/*
 * Stand-in for the Baidu location SDK's BDLocationListener (same callback as the SDK).
 */
package com.baidu.location;

public interface BDLocationListener {

    public void onReceiveLocation(BDLocation location);
}
