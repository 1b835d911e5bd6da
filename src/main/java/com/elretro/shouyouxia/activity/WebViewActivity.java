/*
 * Opens a web page in an embedded WebView with JavaScript on, under a title bar whose back control
 * closes the screen. The page address and the title both come from extras of the starting Intent,
 * so a caller must put them in before starting this activity.
 */
package com.elretro.shouyouxia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elretro.shouyouxia.R;

/**
 * Shows the page of extra "shouyouxia.webview.url" under the title of extra
 * "shouyouxia.webview.title".
 */
public class WebViewActivity extends Activity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        TextView tvWebViewTitle = (TextView) findViewById(R.id.tvWebViewTitle);
        tvWebViewTitle.setText(getIntent().getStringExtra("shouyouxia.webview.title"));
        // The back control only finishes this activity; it does not step back through the
        // WebView's page history.
        findViewById(R.id.tvWebViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView wvWebView = (WebView) findViewById(R.id.wvWebView);
        wvWebView.getSettings().setJavaScriptEnabled(true);
        // Links open in this screen instead of a browser.
        wvWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true tells the WebView the link was handled here, once loadUrl has
                // already started it in this same view.
                return true;
            }
        });
        wvWebView.loadUrl(getIntent().getStringExtra("shouyouxia.webview.url"));
    }
}
