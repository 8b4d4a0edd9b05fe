/*
 * Base class for typed network requests. execute() passes a non-null request to a retry loop. That
 * loop first checks a cache; otherwise it sends the request over a secure or plain HTTP path,
 * decodes the body as UTF-8 and hands the text to the subclass's parseResponse. Subclasses must
 * supply parseResponse and may override buildCacheKey and getParams. Each attempt's timing and any
 * final error are reported through StatsReporter. Timeouts are taken from ServiceSettings when the
 * object is built.
 */
package com.meizu.flyme.policy.sdk;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.ServiceSettings;

import java.util.Map;

public abstract class AbstractRequest<T, V> extends BaseRequest {
    protected Context context;
    /**
     * Pause between attempts in seconds; it is multiplied by 1000 before sleeping, so the default
     * 1 waits 1000 ms.
     */
    private int retryDelaySeconds;
    protected T request;
    /**
     * When true (the default), fetchBytes sends through CryptoHelper.sendSecure; otherwise it uses
     * HttpDispatcher.sendRequest.
     */
    protected boolean useSecureProtocol;
    /**
     * URL from the most recent non-null HttpResult; it stays empty if no result arrived and is
     * passed to the error report in execute.
     */
    private String lastUrl;

    /**
     * Total number of attempts, not extra retries: the default 1 means a single try with no delay.
     */
    protected int maxRetry;
    protected String url;

    /**
     * Defaults are set first; init then stores the context and request and applies the socket and
     * connection timeouts.
     */
    public AbstractRequest(Context context, T request) {
        useSecureProtocol = true;
        maxRetry = 1;
        url = "";
        retryDelaySeconds = 1;
        lastUrl = "";
        init(context, request);
    }

    /**
     * A null body makes the String constructor throw, which is caught here, and empty text also
     * returns null, so neither reaches the subclass parser.
     */
    protected V decodeBody(byte[] data) throws AMapException {
        String content = null;
        try {
            content = new String(data, "utf-8");
        } catch (Exception e) {
            Logger.logException(e, "ProtocalHandler", "loadData");
        }

        if (content == null || content.equals("")) {
            return null;
        }
        Logger.logResponse(content);
        return parseResponse(content);
    }

    // Runs the request up to maxRetry times; the result is stored in the cache unless it came from there.
    @SuppressWarnings("unchecked")
    private V executeWithRetry() throws AMapException {
        try {
            CacheManager.CacheKey cacheKey = buildCacheKey();
            boolean cacheEnabled = CacheManager.getInstance().isCacheable(cacheKey);
            int attempt = 0;
            V d = null;
            boolean cacheHit = false;

            // Success sets attempt to maxRetry to leave the loop, while each failure adds one.
            // With maxRetry 3 and two network failures, the third pass runs after two 1-second
            // sleeps.
            while (attempt < maxRetry) {
                long requestStartTime = System.currentTimeMillis();
                try {
                    int serviceProtocol = ServiceSettings.getInstance().getProtocol();

                    AppEnvironment.getInstance().init(context);
                    HttpDispatcher httpDispatcher = HttpDispatcher.getInstance();

                    // A cached value is used only when both the entry and its data are non-null;
                    // the network is then skipped and the value is not written back.
                    if (cacheEnabled) {
                        CacheManager.CacheEntry entry = CacheManager.getInstance().get(cacheKey);
                        if (entry != null && entry.data != null) {
                            d = (V) entry.data;
                            cacheHit = true;
                            StatsReporter.reportCacheHit(context, cacheKey.url, entry.info);
                        }
                    }

                    // The reported duration covers only the fetch, because requestEndTime is read
                    // before parseBytes runs.
                    if (d == null) {
                        byte[] body = fetchBytes(serviceProtocol, httpDispatcher, this);
                        long requestEndTime = System.currentTimeMillis();
                        d = parseBytes(body);
                        StatsReporter.reportRequest(context, getUrlPath(), requestEndTime - requestStartTime, true);
                    }

                    attempt = maxRetry;
                } catch (NetworkException e1) {
                    long requestEndTime = System.currentTimeMillis();
                    StatsReporter.reportRequest(context, getUrlPath(), requestEndTime - requestStartTime, false);
                    attempt++;
                    // Sleep only throws when interrupted; the pending failure is then raised at
                    // once instead of retrying.
                    if (attempt < maxRetry) {
                        try {
                            Thread.sleep(retryDelaySeconds * 1000);
                        } catch (InterruptedException e2) {
                            // The three listed connection messages are folded into one combined
                            // connection message; any other failure keeps its own error message
                            // and detail.
                            if ((!"http连接失败 - ConnectionException".equals(e1.getMessage())) && (!"socket 连接异常 - SocketException".equals(e1.getMessage())) && (!"服务器连接失败 - UnknownServiceException".equals(e1.getMessage()))) {
                                throw new AMapException(e1.getErrorMessage(), 1, e1.getErrorDetail());
                            }
                            throw new AMapException("http或socket连接失败 - ConnectionException", 1, e1.getErrorDetail());
                        }
                    } else {
                        // On the last attempt, an error message equal to the listed error text is
                        // also folded into the combined message.
                        if ((!"http连接失败 - ConnectionException".equals(e1.getMessage())) && (!"socket 连接异常 - SocketException".equals(e1.getMessage())) && (!"未知的错误".equals(e1.getErrorMessage())) && (!"服务器连接失败 - UnknownServiceException".equals(e1.getMessage()))) {
                            throw new AMapException(e1.getErrorMessage(), 1, e1.getErrorDetail());
                        }
                        throw new AMapException("http或socket连接失败 - ConnectionException", 1, e1.getErrorDetail());
                    }
                } catch (AMapException e2) {
                    // AMapException failures, such as parse errors, are retried with no delay and
                    // rethrown unchanged once attempts run out.
                    StatsReporter.reportRequest(context, getUrlPath(), System.currentTimeMillis() - requestStartTime, false);
                    attempt++;
                    if (attempt >= maxRetry) {
                        throw e2;
                    }
                } finally {
                    // This runs after every attempt, failed ones included, so it stores whatever d
                    // holds at that point, which can be null.
                    if (cacheEnabled && !cacheHit) {
                        CacheManager.getInstance().put(cacheKey, d);
                    }
                }
            }
            return d;
        } catch (AMapException e) {
            throw e;
        } catch (Throwable e) {
            // Any other throwable is printed and replaced by a generic AMapException, so callers
            // only ever see that exception type.
            e.printStackTrace();
            throw new AMapException("未知错误");
        }
    }

    private void init(Context context, T request) {
        this.context = context;
        this.request = request;
        maxRetry = 1;
        setSoTimeout(ServiceSettings.getInstance().getSoTimeOut());
        setConnectionTimeout(ServiceSettings.getInstance().getConnectionTimeOut());
    }

    private byte[] fetchBytes(int protocol, HttpDispatcher dispatcher, BaseRequest request) throws NetworkException {
        // Protocol value 1 selects HTTP; every other value selects HTTPS.
        setProtocolScheme(protocol == 1 ? NetworkRequest.Scheme.HTTP : NetworkRequest.Scheme.HTTPS);
        HttpResult httpResult;
        byte[] body = null;
        if (useSecureProtocol) {
            httpResult = CryptoHelper.sendSecure(request);
        }else{
            httpResult = HttpDispatcher.sendRequest(request);
        }
        // A null result leaves lastUrl unchanged and returns null, which decodeBody turns into a
        // null value.
        if (httpResult != null) {
            body = httpResult.body;
            lastUrl = httpResult.url;
        } else {
            body = null;
        }

        return body;
    }

    private V parseBytes(byte[] data) throws AMapException {
        return decodeBody(data);
    }

    protected abstract V parseResponse(String response) throws AMapException;

    /**
     * Subclasses override this to return a key; CacheManager.isCacheable on that key decides
     * whether the cache is read and written.
     */
    protected CacheManager.CacheKey buildCacheKey() {
        return null;
    }

    /**
     * A null request skips all work and returns null. On failure, the URL path and the last URL
     * are reported before the exception is rethrown.
     */
    public final V execute() throws AMapException {
        V result = null;
        if (request != null){
            try {
                result = executeWithRetry();
            } catch (AMapException e) {
                String urlPath = getUrlPath();
                String lastUrl = getLastUrl();
                StatsReporter.reportError(urlPath, lastUrl, e);
                throw e;
            }
        }
        return result;
    }

    private String getLastUrl() {
        return lastUrl;
    }

    /**
     * Takes the text after the first ".com/" up to the first "?", or to the end when there is
     * none: a URL ending ".com/v1/find?id=2" gives "v1/find". A missing ".com/" makes start -1, so
     * the cut begins at index 4. A "?" placed before that point makes substring throw, which
     * yields null.
     */
    private String getUrlPath() {
        String url = getUrl();
        if (url == null){
            return null;
        }
        try {
            int start = url.indexOf(".com/");
            int end = url.indexOf("?");
            return end == -1 ? url.substring(start + 5) : url.substring(start + 5, end);
        } catch (Throwable throwable) {
            return null;
        }
    }

    @Override
    public final String getEngineName() {
        return "sea";
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

}
