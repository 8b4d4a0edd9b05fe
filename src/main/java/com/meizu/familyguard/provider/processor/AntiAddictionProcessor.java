/*
 * Forwards a provider query to the server as a form POST. The path after /penetrate/ becomes a v3
 * endpoint, the URI's query parameters become form fields, and the decrypted response text goes
 * into a one-column cursor. HTTP errors and exceptions become a JSON error entity in the same
 * column, so a valid path yields one row.
 */
package com.meizu.familyguard.provider.processor;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.encrypt.AESUtils;
import com.meizu.digitalwellbeing.server.net.BaseEntity;
import com.meizu.familyguard.provider.QueryProcessor;
import com.meizu.familyguard.task.TaskService;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.AppLog;
import okhttp3.FormBody;
import com.meizu.flyme.policy.sdk.HttpClientProvider;
import com.meizu.flyme.policy.sdk.EnvConfig;
import okhttp3.Request;
import okhttp3.Response;

import java.util.List;

/**
 * @description: 抗成瘾及其它api穿透代理
 */
public class AntiAddictionProcessor implements QueryProcessor {

    /**
     * Copies each query parameter into the form, except imsi, whose value is sent as relationId,
     * and rImsi, which is dropped. For example ?a=1&imsi=7&rImsi=9 gives a=1 and relationId=7. For
     * repeated keys only the first value is taken.
     */
    private FormBody.Builder buildParams(Uri uri) {
        FormBody.Builder params = new FormBody.Builder();
        String tagValue = null;
        for (String key : uri.getQueryParameterNames()) {
            String value = uri.getQueryParameter(key);
            // imsi 作为 relationId 传递，rImsi 不传
            if ("imsi".equals(key)) {
                tagValue = value;
                continue;
            } else if ("rImsi".equals(key)) {
                continue;
            }
            params.add(key, value);
        }
        // Reads relation users synchronously on the calling thread.
        List<RelationUser> list = FamilyGuardDatabase.getInstance().getRelationDao().getRelationUsers().blockingGet();
        if (!list.isEmpty()) {
            int role = list.get(0).role;
        }
        if (tagValue != null) {
            params.add("relationId", tagValue);
        }
        return params;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) throws Throwable {

        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"result"});
        String path = uri.getPath();
        // 11 is the length of "/penetrate/", so a bare prefix returns an empty cursor without any
        // request.
        if (path.startsWith("/penetrate/") && path.length() > 11) {
            try {
                // Example: /penetrate/user/info becomes v3/user/info, which is appended to the
                // configured server URL.
                String subPath = path.substring(path.indexOf("/penetrate/") + 11);
                AppLog.info("AntiAddictionProcessor", "path = " + subPath);
                String url = "v3/" + subPath;
                FormBody formBody = buildParams(uri).build();
                Request request = new Request.Builder()
                        .url(EnvConfig.getInstance(null).getConfig().getServerUrl() + url)
                        .post(formBody)
                        .build();
                Response response = HttpClientProvider.getClient().newCall(request).execute();
                if (response.isSuccessful()) {
                    // The body is AES-decrypted before parsing, and a decrypt failure ends in the
                    // catch below.
                    String originRes = AESUtils.decrypt(response.body().string());
                    AppLog.debug("AntiAddictionProcessor", "result = " + originRes);
                    BaseEntity<String> baseEntry = JSON.parseObject(originRes,
                                    new TypeReference<BaseEntity<String>>(){});
                    if (baseEntry != null) {
                        // Code 108 in the decrypted entity starts TaskService, and the raw text is
                        // still returned.
                        if (baseEntry.code == 108) {
                            TaskService.start(AppContextHolder.get());
                        }
                    }

                    matrixCursor.addRow(new Object[]{originRes});
                } else {
                    AppLog.info("AntiAddictionProcessor", "response = " + response.code());
                    // 把出错返回值直接返回给上层应用
                    BaseEntity<String> err = new BaseEntity<>();
                    // The error entity carries the HTTP status and reason phrase.
                    err.code = response.code();
                    err.message = response.message();
                    response.close();
                    matrixCursor.addRow(new Object[]{JSON.toJSONString(err)});

                }
            } catch (Exception e) {
                AppLog.warn("AntiAddictionProcessor", e);
                BaseEntity<String> err = new BaseEntity<>();
                // 1000 marks a local failure, such as a network or decrypt exception, and carries
                // the exception message.
                err.code = 1000;
                err.message = e.getMessage();
                matrixCursor.addRow(new Object[]{JSON.toJSONString(err)});
            }

        }
        return matrixCursor;
    }



}
