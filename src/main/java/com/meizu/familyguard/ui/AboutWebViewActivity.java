/*
 * Shows a remote about page in a WebView that fills a FrameLayout built in code, with no layout
 * file. onCreate builds the container and then calls initWebview, which configures the WebView,
 * routes SSL errors to a dialog and loads the URL from EnvConfig. The back key steps through the
 * page history before leaving, the up arrow finishes the activity, and onDestroy detaches and
 * destroys the WebView.
 */
package com.meizu.familyguard.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.sceneinfo.R;
import com.meizu.flyme.policy.sdk.EnvConfig;

public class AboutWebViewActivity extends BaseActivity {

    /**
     * Parent of the WebView. It is created in onCreate before initWebview runs, because
     * initWebview adds the WebView to it.
     */
    private ViewGroup rootContainer;
    /**
     * Set in initWebview and set to null in onDestroy. onKeyDown reads it without a null check, so
     * it must exist for as long as key events reach the activity.
     */
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebview() {
        // Built with the application context from AppContextHolder. The SSL dialog below uses the
        // activity instead, because a dialog needs an activity window.
        webView = new WebView(AppContextHolder.getContext());
        rootContainer.addView(webView);
        // addView on the previous line attached default params; these replace them so the page
        // fills the container.
        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        // With this mode, a page loaded over HTTPS may still load subresources over HTTP.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                flyme.support.v7.app.AlertDialog.Builder builder = new flyme.support.v7.app.AlertDialog.Builder(AboutWebViewActivity.this);
                // The dialog text is the toString() output of the SslError.
                builder.n(error.toString());
                builder.t(R.string.fg_common_continue, (dialog, which) -> handler.proceed());
                builder.o(R.string.fg_common_cancel, (dialog, which) -> handler.cancel());
                builder.c().show();
            }
        });
        // The URL is read from the environment config each time the activity is created.
        webView.loadUrl(EnvConfig.getInstance(this).getConfig().getAboutPageUrl());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The up arrow shown here is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rootContainer = new FrameLayout(this);
        rootContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootContainer.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // setForceDarkAllowed exists from API 29. A white background with force dark turned off
        // keeps the page light under a dark system theme; older versions keep the default
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            rootContainer.setBackgroundColor(Color.WHITE);
            rootContainer.setForceDarkAllowed(false);
        }
        rootContainer.setFitsSystemWindows(true);
        setContentView(rootContainer);
        // Must run after rootContainer exists, since initWebview adds the WebView to it.
        initWebview();
    }

    @Override
    protected void onDestroy() {
        // Catching Throwable keeps a failure here from skipping super.onDestroy(). The WebView is
        // removed from the hierarchy and its clients cleared before destroy() is called.
        try {
            rootContainer.removeAllViews();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.destroy();
            webView = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history. Only when there is no history does the
        // default handling run and close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
