/*
 * Builds an intent carrying a URL and a toolbar title, then in onCreate reads both back, sets the
 * toolbar and loads the URL into a WebView whose client shows the loading view while each page
 * loads and hides it when the page finishes.
 */
package com.beldatix.astrosolutions.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import com.beldatix.astrosolutions.R;

/**
 * Shows a web page (FAQ, About us) inside the app.
 */
public class BrowserActivity extends BaseActivity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    WebView webView;

    /**
     * Starting the screen through this method keeps the extras under the same EXTRA_URL and
     * EXTRA_TITLE keys that onCreate reads.
     */
    public static Intent getBrowserActivityIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        String url = getIntent().getStringExtra(EXTRA_URL);
        String title = getIntent().getStringExtra(EXTRA_TITLE);

        // A missing title becomes an empty toolbar title rather than null.
        setUpToolbar(title != null ? title : "");

        webView = findViewById(R.id.webView);
        // Keeps link navigation inside this WebView instead of handing it to an external browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true tells the WebView the load is handled here, since the URL was
                // just loaded into this same view.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showLoadingView(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                showLoadingView(false);
            }
        });

        // Without a URL the WebView stays blank and the loading view is never shown.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
