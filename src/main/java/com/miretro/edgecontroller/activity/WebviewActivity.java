/*
 * Shows a web page in a WebView with JavaScript on, together with a loading view that hides once a
 * page finishes and a close button that finishes the activity. The URL comes from the "bkURL"
 * extra at first and from saved state after the activity is recreated.
 */
package com.miretro.edgecontroller.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.utils.Log;

public class WebviewActivity extends EdgeAppCompatActivity {
    private WebView webView;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webView = findViewById(R.id.webview);
        progress = findViewById(R.id.loading);
        findViewById(R.id.buttonClose).setOnClickListener(view -> finish());

        String url;
        if (savedInstanceState == null) {
            url = getIntent().getStringExtra("bkURL");
        } else {
            url = savedInstanceState.getString("bkURL");
        }

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new EdgeWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        Log.d("WEB", url);
        webView.loadUrl(url);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the page the WebView is on now, so after recreation it reloads the page the user
        // navigated to, not the first URL.
        outState.putString("bkURL", webView.getUrl());
        super.onSaveInstanceState(outState);
    }

    private class EdgeWebViewClient extends WebViewClient {
        @Override public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Nothing shows the loading view again, so later page loads run without it.
            progress.setVisibility(View.GONE);
        }
    }
}
