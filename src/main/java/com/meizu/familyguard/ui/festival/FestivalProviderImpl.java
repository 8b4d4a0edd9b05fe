package com.meizu.familyguard.ui.festival;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.meizu.familyguard.ui.festival.config.FestivalConfig;
import com.meizu.familyguard.ui.festival.config.FestivalDialogConfig;
import com.meizu.familyguard.ui.festival.config.FestivalListDialogConfig;
import com.meizu.familyguard.ui.festival.event.AlertDialogEvent;
import com.meizu.familyguard.ui.festival.event.FestivalEvent;
import com.meizu.familyguard.ui.festival.event.HttpResultEvent;
import com.meizu.familyguard.ui.festival.event.ListDialogEvent;
import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.HttpClientProvider;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The "mzJs" object of the festival page. The page calls it on the WebView's bridge thread, so
 * everything goes to the screen through the view model's holders (posted), and requests run on the
 * io scheduler. A config that is not valid JSON is ignored.
 */
public class FestivalProviderImpl implements FestivalProvider {
    private static final String TAG = "FestivalProvider";

    private final FestivalViewModel viewModel;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FestivalProviderImpl(Application application, FestivalViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    @JavascriptInterface
    public void exit() {
        viewModel.getStateLiveData().postValue(new FestivalEvent(FestivalEvent.TYPE_EXIT));
    }

    @Override
    @JavascriptInterface
    public void setConfig(String config) {
        FestivalConfig value = parse(config, FestivalConfig.class);
        if (value != null) viewModel.getConfigLiveData().postValue(value);
    }

    @Override
    @JavascriptInterface
    public void showAlertDialog(String requestId, String config) {
        FestivalDialogConfig value = parse(config, FestivalDialogConfig.class);
        if (value != null) mainHandler.post(() -> viewModel.getStateLiveData().setValue(new AlertDialogEvent(requestId, value)));
    }

    @Override
    @JavascriptInterface
    public void showListDialog(String requestId, String config) {
        FestivalListDialogConfig value = parse(config, FestivalListDialogConfig.class);
        if (value != null && value.items != null) {
            mainHandler.post(() -> viewModel.getStateLiveData().setValue(new ListDialogEvent(requestId, value)));
        }
    }

    @Override
    @JavascriptInterface
    public void httpGet(String requestId, String url) {
        Single.fromCallable(() -> fetch(url))
                .subscribeOn(Schedulers.io())
                .onErrorReturn(e -> {
                    AppLog.debug(TAG, "request failed: " + e);
                    return "";
                })
                .subscribe(body -> mainHandler.post(() -> viewModel.getStateLiveData().setValue(new HttpResultEvent(requestId, body))));
    }

    private static String fetch(String url) throws Exception {
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = HttpClientProvider.getClient().newCall(request).execute()) {
            return response.isSuccessful() && response.body() != null ? response.body().string() : "";
        }
    }

    private static <T> T parse(String json, Class<T> type) {
        try {
            return JSON.parseObject(json, type);
        } catch (RuntimeException e) {
            AppLog.debug(TAG, "bad config: " + json);
            return null;
        }
    }
}
