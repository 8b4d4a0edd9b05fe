/*
 * Proxies a JSON request to the server. The path after /proxy/ names the endpoint, and the params
 * query parameter is parsed as a JSON object and enriched with version and imei fields from
 * ServiceGate. The payload is then AES-encrypted and posted as text/plain, and the decrypted
 * response goes into a one-column cursor. Non-success codes and exceptions become JSON error
 * entities in that column.
 */
package com.meizu.familyguard.provider.processor;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.meizu.familyguard.encrypt.AESUtils;
import com.meizu.digitalwellbeing.server.net.BaseEntity;
import com.meizu.familyguard.provider.QueryProcessor;
import com.meizu.flyme.policy.sdk.AppLog;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import com.meizu.flyme.policy.sdk.HttpClientProvider;
import okhttp3.Request;
import okhttp3.Response;
import com.meizu.flyme.policy.sdk.ServiceGate;
import com.meizu.flyme.policy.sdk.EnvConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: api穿透代理,用于外部应用或系统通过该协议，
 * 走我们sdk进行http访问
 */
public class AntiProxyProcessor implements QueryProcessor {

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) throws Throwable {

        AppLog.debug("AntiProxyProcessor", "call uri= " + uri.toString());

        return proxyRequest(uri);

    }

    public Cursor proxyRequest(Uri uri) {
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"result"});
        String path = uri.getPath();
        // 7 is the length of "/proxy/", so a bare prefix returns an empty cursor without any
        // request.
        if (path.startsWith("/proxy/") && path.length() > 7) {
            String url;
            url = path.substring(path.indexOf("/proxy/") + 7);
            AppLog.info("AntiProxyProcessor", "path=" + url);

            JSONObject object = null;
            String paramStr = uri.getQueryParameter("params");
            try {
                // A missing or empty params value starts from an empty JSON object.
                if (TextUtils.isEmpty(paramStr)) {
                    object = new JSONObject();
                } else {
                    object = new JSONObject(paramStr);
                }
                object.put("flyme_version", ServiceGate.getFlymeVersion());
                object.put("app_version", ServiceGate.getAppVersion());
                object.put("imei", ServiceGate.getImei());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {

                String data;
                // If params was not valid JSON, object is still null here and the raw string is
                // encrypted without the added fields.
                if (object != null) {
                    data = AESUtils.encrypt(object.toString());
                } else {
                    data = AESUtils.encrypt(paramStr);
                }

                //json请求均加密
                RequestBody formBody = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), data.getBytes());
                Request request = new Request.Builder()
                        .url(EnvConfig.getInstance(null).getConfig().getServerUrl() + url)
                        .post(formBody)
                        .build();
                Response response = HttpClientProvider.getClient().newCall(request).execute();
                if (response.isSuccessful()) {
                    String originRes = AESUtils.decrypt(response.body().string());
                    matrixCursor.addRow(new Object[]{originRes});
                } else {
                    AppLog.info("AntiProxyProcessor", "response = " + response.code());
                    response.close();
                    // 把出错返回值直接返回给上层应用
                    BaseEntity<String> baseEntity = new BaseEntity<>();
                    // The error entity carries the HTTP status and reason phrase.
                    baseEntity.code = response.code();
                    baseEntity.message = response.message();
                    matrixCursor.addRow(new Object[]{JSON.toJSONString(baseEntity)});

                }
            } catch (Exception e) {
                AppLog.logError("AntiProxyProcessor", e);
                BaseEntity<String> baseEntity = new BaseEntity<>();
                // 1000 marks a local failure and carries the exception message.
                baseEntity.code = 1000;
                baseEntity.message = e.getMessage();
                matrixCursor.addRow(new Object[]{JSON.toJSONString(baseEntity)});
            }

        }
        return matrixCursor;
    }
}
