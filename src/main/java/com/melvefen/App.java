package com.melvefen;

import android.app.Application;

import com.tencent.mmkv.MMKV;
import com.videogo.openapi.EZOpenSDK;

/**
 * The application: sets up the key-value store of the login and the camera SDK before any screen.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MMKV.initialize(this);
        EZOpenSDK.initLib(this);
    }
}
