/*
 * Shows one web page inside a WebView: onCreate takes the url and title extras from the launching
 * intent, sets the window title, loads the page and then sets up the toolbar. mUrl and mTitle are
 * @State fields, so the android-state library can save and restore them with the activity.
 */
package com.norvivex.skincare;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evernote.android.state.State;
import com.rakoon.skincare.R;

public class WebViewActivity extends BaseActivity {
    @State
    String mUrl;
    @State
    String mTitle;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        // Each extra is read only when present, so an absent extra leaves its field at the value
        // it already had.
        if (getIntent().hasExtra("url")) {
            mUrl = getIntent().getStringExtra("url");
        }
        if (getIntent().hasExtra("title")) {
            mTitle = getIntent().getStringExtra("title");
        }

        setTitle(mTitle);

        // Loads before setupToolbar runs; both depend only on the layout set just above.
        loadPage(mUrl);

        setupToolbar();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadPage(final String url) {
        final WebView webView = findViewById(R.id.description);

        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // A color of 0 is fully transparent, so the layout behind the WebView shows through.
        webView.setBackgroundColor(0);
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(url);
    }
}
