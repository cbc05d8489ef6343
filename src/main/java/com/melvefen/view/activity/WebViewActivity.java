/*
 * Loads DECO_NEWS into the WebView with a plain WebViewClient so links load in place. Back presses
 * walk the page history before they close the screen.
 */
package com.melvefen.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvefen.R;
import com.melvefen.common.BaseApi;
import com.melvefen.common.RootActivity;

/**
 * 装修资讯: the company's news page in a WebView; links open inside it.
 */
public class WebViewActivity extends RootActivity {

    WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = findViewById(R.id.web_view);
        // Without a client set, a clicked link would be handed to another app instead of loading
        // here.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(BaseApi.DECO_NEWS);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page; only on the first page does it close the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
