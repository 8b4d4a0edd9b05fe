/*
 * Displays a festival web page in a WebView created in code and connects it to FestivalViewModel
 * in both directions. The page calls into the view model through the provider object exposed as
 * mzJs. The view model answers through two LiveData streams: events (close, HTTP results, alert
 * and list dialogs) handled by dispatchEvent, and FestivalConfig values applied to theme, system
 * bars, padding and action bar. Replies and lifecycle changes go back to the page as javascript:
 * URLs built by callJs. Back and home navigation can be taken over by page functions named in the
 * config.
 */
package com.meizu.familyguard.ui.festival;

import android.annotation.SuppressLint;
import android.app.Dialog;
import androidx.lifecycle.ViewModelProvider;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.meizu.common.window.NavigationBarHelper;
import com.meizu.common.window.WindowStyleHelper;
import com.meizu.familyguard.ui.FamilyGuardActivityUtils;
import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.familyguard.ui.festival.config.FestivalConfig;
import com.meizu.familyguard.ui.festival.config.FestivalDialogConfig;
import com.meizu.familyguard.ui.festival.config.FestivalListDialogConfig;
import com.meizu.familyguard.ui.festival.event.AlertDialogEvent;
import com.meizu.familyguard.ui.festival.event.FestivalEvent;
import com.meizu.familyguard.ui.festival.event.HttpResultEvent;
import com.meizu.familyguard.ui.festival.event.ListDialogEvent;
import com.meizu.sceneinfo.R;

import org.json.JSONObject;

public class FestivalActivity extends BaseActivity {
    private FestivalViewModel viewModel;

    private WebView webView;
    private ViewGroup container;

    private String url;

    private Dialog dialog;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An intent without a non-empty url extra ends the activity before the view model,
        // container or WebView exist; onDestroy null-checks for that case.
        if (!handleIntent(getIntent())) {
            finish();
            return;
        }

        // Scoped to this activity, so the same view model, and the bridge object it provides,
        // survive configuration changes.
        viewModel = new ViewModelProvider(this).get(FestivalViewModel.class);
        viewModel.getStateLiveData().observe(this, event -> dispatchEvent(event));
        viewModel.getConfigLiveData().observe(this, config -> applyConfig(config));

        container = new FrameLayout(this);
        container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Top padding equals the status bar height plus the action bar height, so the page starts
        // below both bars; applyConfig switches between this value and zero. For example, a 72 px
        // status bar and a 144 px action bar give 216 px.
        container.setPaddingRelative(0, WindowStyleHelper.getStatusBarHeight(this) + WindowStyleHelper.getActionBarHeight(this), 0, 0);
        // Lets the WebView draw into the padded strip under the bars instead of being clipped
        // there.
        container.setClipToPadding(false);

        setContentView(container);

        webView = new WebView(getApplicationContext());
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        container.addView(webView);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        // An HTTPS page is not allowed to load HTTP subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setDomStorageEnabled(true);
        // Page scripts reach the provider as window.mzJs. On API 17 and later, only its methods
        // annotated with JavascriptInterface are callable.
        webView.addJavascriptInterface(viewModel.getProvider(), "mzJs");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时中止加载
                handler.cancel();
            }
        });
        // url was set by handleIntent above.
        webView.loadUrl(url);

        flyme.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) return;
        // The title stays empty until applyConfig sets it from a config with showActionBar.
        actionBar.setTitle("");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which handleIntent then reads. An
        // invalid new intent finishes the activity even though a page is already showing.
        setIntent(intent);
        if (!handleIntent(getIntent())) {
            finish();
            return;
        }

        // The same WebView loads the new URL, so its back history still contains the previous
        // page.
        webView.loadUrl(url);
    }

    /**
     * Builds an implicit intent whose action is the class name, carrying the page URL in the url
     * extra that handleIntent reads.
     */
    public static Intent createIntent(String url) {
        return new Intent("com.meizu.familyguard.ui.festival.FestivalActivity")
                .putExtra("url", url);
    }

    /**
     * Returns false for a null intent or a null or empty url extra. On success it also stores the
     * URL in the url field used by onCreate and onNewIntent.
     */
    private boolean handleIntent(Intent intent) {
        if (intent == null) return false;

        url = intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) return false;
        onUrlReceived(url);

        return true;
    }

    private void onUrlReceived(String url) {

    }

    @Override
    public void onStart() {
        super.onStart();

        // Forwards each lifecycle step to the page as a call with no arguments, here
        // javascript:onStart(), so the page must define functions with these names.
        callJs("onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();

        callJs("onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();

        callJs("onPause");
    }

    @Override
    public void onStop() {
        super.onStop();

        callJs("onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the dialog window from outliving the activity.
        if (dialog != null) dialog.dismiss();

        // 无效Intent时onCreate提前结束，视图未创建
        if (container != null) container.removeAllViews();
        // The WebView is detached from the container before destroy() is called on it.
        if (webView != null) webView.destroy();
    }

    /**
     * Types other than 0 to 3 are ignored. Each cast assumes the event's class matches its type; a
     * mismatch throws ClassCastException.
     */
    private void dispatchEvent(FestivalEvent event) {
        switch (event.getType()) {
            case 0: // 退出
                finish();
                break;
            case 1: // 接收http请求结果
                onHttpResult((HttpResultEvent) event);
                break;
            case 2: // 显示Alert对话框
                showAlertDialog((AlertDialogEvent) event);
                break;
            case 3: // 显示列表对话框
                showListDialog((ListDialogEvent) event);
                break;
        }
    }

    private void showListDialog(ListDialogEvent event) {
        FestivalListDialogConfig config = event.config;
        // Only one dialog is tracked in the dialog field, so a new list or alert dialog first
        // dismisses the previous one.
        if (dialog != null) dialog.dismiss();
        DialogInterface.OnClickListener listener =
                (dialog, which) -> onListItemClick(event, dialog, which);
        flyme.support.v7.app.AlertDialog.Builder builder;
        // Bottom-aligned lists use a dedicated dialog theme and may carry per-item colors. Title
        // and choice are read only in the other branch.
        if (config.showAtBottom) {
            builder = new flyme.support.v7.app.AlertDialog.Builder(this,
                    R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_ShowAtBottom);
            if (config.itemsColor != null) {
                ColorStateList[] colorList = new ColorStateList[config.itemsColor.length];
                for (int i = 0; i < config.itemsColor.length; i++) {
                    // Each color value is narrowed to int and wrapped as a single-color
                    // ColorStateList, one per item index.
                    colorList[i] = ColorStateList.valueOf((int) config.itemsColor[i]);
                }
                builder.a(config.items, listener, true, colorList);
            } else {
                builder.a(config.items, listener, true);
            }
        } else {
            builder = new flyme.support.v7.app.AlertDialog.Builder(this);
            if (!TextUtils.isEmpty(config.title)) {
                builder.x(config.title);
            }
            // With a non-null choice, the items go to the builder together with that choice.
            // Otherwise they go through the same call as the uncolored bottom list, with false
            // instead of true.
            if (config.choice != null) {
                builder.v(config.items, config.choice, listener);
            } else {
                builder.a(config.items, listener, false);
            }
        }
        // The result is kept in the field, which the lambda parameter named dialog shadows inside
        // the listeners.
        dialog = builder.c();
        dialog.setCanceledOnTouchOutside(config.canceledOnTouchOutside);
        dialog.show();
    }

    private void onListItemClick(ListDialogEvent event, DialogInterface dialog, int which) {
        // The page matches the reply to its request by requestId and receives the clicked index as
        // which. An Integer requestId is written bare, any other value as a quoted string.
        callJs("onDialogResult", event.requestId, which);
    }

    private void showAlertDialog(AlertDialogEvent event) {
        FestivalDialogConfig config = event.config;
        if (dialog != null) dialog.dismiss();

        flyme.support.v7.app.AlertDialog.Builder builder =
                new flyme.support.v7.app.AlertDialog.Builder(this);
        if (!TextUtils.isEmpty(config.title)) {
            builder.x(config.title);
        }
        if (!TextUtils.isEmpty(config.message)) {
            builder.n(config.message);
        }

        // All three buttons share this listener, so the page tells them apart only by the which
        // value the dialog passes.
        DialogInterface.OnClickListener listener =
                (dialog, which) -> onAlertButtonClick(event, dialog, which);

        if (!TextUtils.isEmpty(config.positive)) {
            builder.u(config.positive, listener);
        }
        if (!TextUtils.isEmpty(config.negative)) {
            builder.p(config.negative, listener);
        }

        if (!TextUtils.isEmpty(config.neutral)) {
            builder.c(config.neutral, listener);
        }

        dialog = builder.c();
        dialog.setCanceledOnTouchOutside(config.canceledOnTouchOutside);
        dialog.show();
    }

    private void onAlertButtonClick(AlertDialogEvent event, DialogInterface dialog, int which) {
        callJs("onDialogResult", event.requestId, which);
    }

    private void onHttpResult(HttpResultEvent event) {
        // A non-Integer response is passed through JSONObject.quote, so JSON text arrives in the
        // page as a string to parse, not as an object.
        callJs("onHttpResult", event.requestId, event.response);
    }

    private void applyConfig(FestivalConfig config) {
        // A null theme, or any theme other than dark in any letter case, selects the light style.
        if (!"dark".equalsIgnoreCase(config.theme)) {
            WindowStyleHelper.applyLightStyle(this);
        } else {
            WindowStyleHelper.applyDarkStyle(this);
        }

        // Config color values are narrowed to int before being used as colors.
        NavigationBarHelper.setNavigationBarStyle(
                getWindow(),
                "dark".equalsIgnoreCase(config.navigationBarTheme),
                (int) config.navigationBarBackground);

        // FLAG_FULLSCREEN hides the status bar while showStatusBar is false.
        if (config.showStatusBar) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Padding is changed only when it differs from the target state, so applying the same
        // config again changes nothing.
        if (config.fullScreen) {
            if (container.getPaddingTop() != 0) {
                container.setPaddingRelative(0, 0, 0, 0);
            }
        } else {
            if (container.getPaddingTop() == 0) {
                container.setPaddingRelative(0, WindowStyleHelper.getStatusBarHeight(this) + WindowStyleHelper.getActionBarHeight(this), 0, 0);
            }
        }

        flyme.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar == null)
            return;
        // The background is set even when the bar is hidden right after.
        actionBar.setBackgroundDrawable(new ColorDrawable((int) config.actionBarBackground));
        if (!config.showActionBar) {
            actionBar.hide();
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle("");
        } else {
            actionBar.show();
            actionBar.setDisplayHomeAsUpEnabled(config.displayHomeAsUp);
            actionBar.setTitle(config.title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        // 回退
        FestivalConfig config = viewModel.getConfigLiveData().getValue();
        // Before the first config arrives, getValue() returns null and the default back handling
        // runs.
        if (config == null || TextUtils.isEmpty(config.customHomeAsUpPress)) {
            onBackPressed();
        } else {
            // The config string is called as a function with no arguments; for example, a value of
            // goHome produces javascript:goHome().
            callJs(config.customHomeAsUpPress);
        }

        // Returning true marks the home item as consumed in both branches.
        return true;
    }

    @Override
    public void onBackPressed() {
        FestivalConfig config = viewModel.getConfigLiveData().getValue();
        if (config == null || TextUtils.isEmpty(config.customBackPress)) {
            // Page history is unwound first. Only when it is empty does the activity close and
            // start the activity from FamilyGuardActivityUtils.createIntent().
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
                startActivity(FamilyGuardActivityUtils.createIntent());
            }
        } else {
            callJs(config.customBackPress);
        }
    }

    /**
     * Builds javascript:method(arg1,arg2) and loads it into the WebView. Integers are appended
     * bare; every other argument, including Long and null, is turned into a string and quoted, so
     * null arrives as the string "null". For example, callJs("onDialogResult", 7, 2) yields
     * javascript:onDialogResult(7,2), and callJs("onPause") yields javascript:onPause().
     */
    private void callJs(String method, Object... args) {
        StringBuilder builder = new StringBuilder("javascript:")
                .append(method)
                .append('(');
        if (args != null && args.length > 0) {
            int length = args.length;
            Object arg;
            for (int i = 0; i < length; i++) {
                arg = args[i];
                if (arg instanceof Integer) builder.append(arg);
                else
                    // 转义为JS字符串字面量，防止脚本注入
                    builder.append(JSONObject.quote(String.valueOf(arg)));
                builder.append(',');
            }
            // Drops the trailing comma added after the last argument.
            builder.setLength(builder.length() - 1);
        }
        builder.append(')');

        // Exceptions from loadUrl are printed and not rethrown.
        try {
            webView.loadUrl(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
