// Stand-in for the EZVIZ open SDK's EZPlayer (com.videogo.openapi, not served): records the
// play state only; no video is shown.
package com.videogo.openapi;

import android.text.TextUtils;
import android.view.SurfaceHolder;

public class EZPlayer {

    private final EZOpenSDK sdk;
    private final String deviceSerial;
    private boolean playing;

    EZPlayer(EZOpenSDK sdk, String deviceSerial, int cameraNo) {
        this.sdk = sdk;
        this.deviceSerial = deviceSerial;
    }

    /** No video is drawn: the holder is not used. */
    public boolean setSurfaceHold(SurfaceHolder holder) {
        return true;
    }

    /** No stream is decrypted: the code is not used. */
    public void setPlayVerifyCode(String verifyCode) {
    }

    /** Plays only with a signed-in SDK (non-empty access token) and a device serial. */
    public boolean startRealPlay() {
        playing = !TextUtils.isEmpty(sdk.getAccessToken()) && !TextUtils.isEmpty(deviceSerial);
        return playing;
    }

    public boolean stopRealPlay() {
        playing = false;
        return true;
    }

    public void release() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }
}
