/*
 * Sets the token on the SDK singleton first, because the player is created from it. It then
 * creates a player for the serial, gives it the verify code and the surface, and starts the live
 * stream, showing a toast if it fails to start. onDestroy stops and releases that same player.
 */
package com.melvefen.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.melvefen.R;
import com.melvefen.common.RootActivity;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;

/**
 * 工地实时视频: the live view of one camera, from the accessToken, deviceSerial and validateCode
 * extras, under the title extra.
 */
public class PlayActivity extends RootActivity {

    EZPlayer player;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        ((TextView) findViewById(R.id.play_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.play_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        EZOpenSDK.getInstance().setAccessToken(getIntent().getStringExtra("accessToken"));
        // The second argument is the camera number on the device.
        player = EZOpenSDK.getInstance().createPlayer(getIntent().getStringExtra("deviceSerial"), 1);
        player.setPlayVerifyCode(getIntent().getStringExtra("validateCode"));
        player.setSurfaceHold(((SurfaceView) findViewById(R.id.play_surface)).getHolder());
        if (!player.startRealPlay()) {
            showToast("视频播放失败");
        }
    }

    @Override
    protected void onDestroy() {
        // The stream is stopped before the player's resources are freed.
        player.stopRealPlay();
        player.release();
        super.onDestroy();
    }
}
