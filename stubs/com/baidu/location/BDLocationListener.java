package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener: told each location fix on the main thread.
 * Hot-spot messages are never sent by the stand-in client.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String message, int type);
}
