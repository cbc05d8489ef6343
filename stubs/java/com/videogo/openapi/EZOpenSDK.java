// Stand-in for the EZVIZ open SDK (com.videogo.openapi, not served): keeps the access token and
// hands out players; no network.
package com.videogo.openapi;

import android.app.Application;

public class EZOpenSDK {

    private static EZOpenSDK instance;

    private String accessToken;

    private EZOpenSDK() {
    }

    /** Starts a fresh SDK (signed out) for the application. */
    public static synchronized boolean initLib(Application app) {
        instance = new EZOpenSDK();
        return true;
    }

    public static synchronized EZOpenSDK getInstance() {
        if (instance == null) {
            instance = new EZOpenSDK();
        }
        return instance;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void logout() {
        accessToken = null;
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer(this, deviceSerial, cameraNo);
    }

    String getAccessToken() {
        return accessToken;
    }
}
