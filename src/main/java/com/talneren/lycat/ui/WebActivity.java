/*
 * Shows a page whose address comes from the "url" intent extra, in a WebView with JavaScript
 * enabled. initView must run before initData, because initData loads into the WebView that
 * initView finds and configures.
 */
package com.talneren.lycat.ui;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talneren.lycat.R;
import com.talneren.silent.ui.base.BaseActivity;

public class WebActivity extends BaseActivity {
    private WebView mWebView;
    private String mUrl;

    @Override
    protected boolean needChangeStatusColor() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initView();
        initData();
    }

    private void initData() {
        mUrl = getIntent().getStringExtra("url");
        mWebView.loadUrl(mUrl);
    }

    private void initView() {
        mWebView = findViewById(R.id.webView);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
    }
}
