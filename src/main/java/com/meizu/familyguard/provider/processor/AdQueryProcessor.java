/*
 * Decides whether to offer an ad for a contact and records names whose ad was dismissed. For route
 * 1006 it matches the contact name against keywords loaded from a raw JSON resource into a static
 * map shared by all instances. It confirms the contact's numbers through a 24-hour
 * SharedPreferences cache or a network lookup, suppresses the ad for child accounts and for
 * numbers of the user or their relations, and returns one row of resource ids and URIs. For route
 * 1007, and for view intents carrying the ad scheme, the name joins a persisted ignore set that
 * matching checks first.
 */
package com.meizu.familyguard.provider.processor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.meizu.familyguard.RelationUtils;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.Relation;
import com.meizu.familyguard.db.entity.User;
import com.meizu.familyguard.net.entity.PhoneInfoEntity;
import com.meizu.familyguard.provider.QueryProcessor;
import com.meizu.familyguard.ui.RoleInfo;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.LimitApiService;
import com.meizu.flyme.policy.sdk.NetworkState;
import io.reactivex.schedulers.Schedulers;
import com.meizu.flyme.policy.sdk.TextSimilarity;
import com.meizu.sceneinfo.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告推广相关provider
 */
public class AdQueryProcessor implements QueryProcessor {

    /**
     * Route code from the factory: 1006 reads an ad, 1007 ignores a name, and any other value
     * makes query return null.
     */
    private final int type;
    /**
     * Holds the calling package passed by the factory; buildAdUri puts it after the scheme as the
     * URI host.
     */
    private final String adId;
    /**
     * Keyword-to-role-type map shared across instances and filled by the first constructor that
     * finds it null; volatile makes an assigned map visible to other threads.
     */
    private static volatile Map<String, Integer> keywordTypes;

    public AdQueryProcessor(int type, String adId) {
        this.type = type;
        this.adId = adId;
        // Runs before any query because matchAdType iterates the map without a null check.
        loadKeywordMap();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                         String[] selectionArgs, String sortOrder) throws Throwable {
        uri.getQueryParameter("ad_query_contact_id");
        String name = uri.getQueryParameter("ad_query_name");
        // Collects every value of the repeated phones parameter, and an empty list when the
        // parameter is absent.
        List<String> phones = uri.getQueryParameters("ad_query_phones");
        if (type == 1006) {
            // 读广告信息
            Integer adType = matchAdType(name);
            // Either no keyword was found in the name or the name is on the ignore list.
            if (adType == null) {
                return null;
            }
            // Removes duplicate numbers, for example [a, a, b] becomes {a, b}.
            Set<String> phoneSet = new HashSet<>(phones);
            Set<String> validPhones = resolveAdPhones(phoneSet);
            // Only numbers confirmed by the cache or the lookup go into the ad, so no ad is shown
            // when none are confirmed.
            if (validPhones.isEmpty()) {
                return null;
            }
            // This check uses the full input set rather than only the confirmed numbers, so any
            // number of the user or a relation suppresses the ad.
            if (hasRelatedPhone(phoneSet)) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{
                    // fg包名
                    "ad_res_package",
                    "ad_res_id_title",
                    "ad_res_id_sub_title",
                    "ad_res_id_end_img",
                    "ad_click_view_action_data",
                    "ad_click_visibility",
                    "ad_ignore_query_uri",
            });
            // Values follow the column order above: string resource ids for title and subtitle,
            // the role's ad image, the click URI, View.GONE for the click view, and the ignore URI
            // that routes to 1007.
            cursor.addRow(new Object[] {
                    AppContextHolder.get().getPackageName(),
                    R.string.fg_ad_title,
                    R.string.fg_ad_sub_title,
                    RoleInfo.forType(adType).adRes,
                    buildAdUri(adId, name, validPhones),
                    View.GONE,
                    buildIgnoreUri(uri),
            });
            return cursor;
        } else if (type == 1007) {
            // 忽略name的广告
            addIgnoredName(name);
            // Ignoring returns no cursor; its only effect is the stored name.
            return null;
        }
        return null;
    }

    private String buildAdUri(String adId, String adName, Set<String> phones) {
        Uri.Builder builder = Uri.parse("familyguard_ad" + "://" + adId).buildUpon();
        builder.appendQueryParameter("ad_query_name", adName);
        for (String phone : phones) {
            builder.appendQueryParameter("ad_query_phones", phone);
        }
        return builder.build().toString();
    }

    public static void addIgnoredName(String name) {
        // Null or empty names are never stored.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        SharedPreferences sharedPreferences = AppContextHolder.get().getSharedPreferences("breakingscam_ad_config", Context.MODE_PRIVATE);
        // 复制一份再修改，不能直接修改 getStringSet 返回的实例
        Set<String> ignoredNames = new HashSet<>(sharedPreferences.getStringSet("ignore_names", new HashSet<>()));
        ignoredNames.add(name);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet("ignore_names", ignoredNames);
        // apply writes to disk asynchronously, while the in-memory preferences update at once.
        editor.apply();
    }

    private static boolean isIgnored(String name) {
        SharedPreferences sharedPreferences = AppContextHolder.get().getSharedPreferences("breakingscam_ad_config", Context.MODE_PRIVATE);
        // A null default separates a set that was never written from an empty one; in both cases
        // the name is not ignored.
        Set<String> ignoredNames  = sharedPreferences.getStringSet("ignore_names", null);
        return ignoredNames != null && ignoredNames.contains(name);
    }

    /**
     * Appends "ignore" to the path and keeps the query, for example
     * .../breakingscam_ad?ad_query_name=N becomes .../breakingscam_ad/ignore?ad_query_name=N,
     * which routes to 1007.
     */
    private String buildIgnoreUri(Uri uri) {
        return uri.buildUpon().appendPath("ignore").build().toString();
    }

    /**
     * Only keywords contained in the name are scored, and the type of the first match after
     * sorting by Match's natural order wins.
     */
    private Integer matchAdType(String name) {
        // 检查忽略
        if (isIgnored(name)) {
            return null;
        }
        List<TextSimilarity.Match<Integer>> list = new ArrayList<>();
        for (String keyword : keywordTypes.keySet()) {
            if(name.contains(keyword)){
                double distance = TextSimilarity.score(keyword, name);
                list.add(new TextSimilarity.Match<>(distance, keywordTypes.get(keyword)));
            }
        }
        if (list.size() > 0) {
            Collections.sort(list);
        } else {
            return null;
        }
        return list.get(0).value;
    }

    /**
     * Checks the cache first and returns any overlap with the requested numbers without using the
     * network. Otherwise, when the network is available, it runs a blocking lookup and keeps
     * numbers whose record has both imei and phone.
     */
    private Set<String> resolveAdPhones(Set<String> phones) {
        // 查缓存
        Set<String> cache = loadCachedPhones();
        // loadCachedPhones builds a new set, so retainAll leaves the stored preference unchanged.
        cache.retainAll(phones);
        if (!cache.isEmpty()) {
            return cache;
        }

        if (NetworkState.isAvailable()) {
            // Blocks the calling thread while the lookup runs on the io scheduler; a timeout after
            // 1000 ms or any error becomes an empty set.
            HashSet<String> ret = LimitApiService.getInstance().queryPhoneInfo(phones)
                    .map(entityDataEntity -> (List)entityDataEntity.value)
                    .<PhoneInfoEntity>flatMapIterable(ListFlattener.INSTANCE)
                    .filter(AdQueryProcessor::isValid)
                    .collect(HashSet<String>::new, (set, value) -> set.add(value.phone))
                    .timeout(1000, TimeUnit.MILLISECONDS)
                    .onErrorReturn(throwable -> new HashSet<>())
                    .subscribeOn(Schedulers.io())
                    .blockingGet();
            // Also called with an empty result, in which case it only prunes expired entries.
            cachePhones(ret);
            return ret;
        }
        return new HashSet<>();
    }

    /**
     * Stored as a JSON string inside the preference string set; timestamp holds the write time in
     * milliseconds.
     */
    private static final class PhoneCacheEntry {
        public String phone;
        public long timestamp;
    }

    /**
     * Keeps stored entries younger than 24 hours (86,400,000 ms) whose phone is not being
     * rewritten, then adds each new phone stamped now, so a refreshed phone loses its older entry.
     */
    private static void cachePhones(Set<String> phones) {
        SharedPreferences sharedPreferences = AppContextHolder.get().getSharedPreferences("breakingscam_ad_config", Context.MODE_PRIVATE);
        Set<String> cache = sharedPreferences.getStringSet("flyme_phone_set", new HashSet<>());
        long now = System.currentTimeMillis();
        Set<String> newCache = new HashSet<>();
        for (String current : cache) {
            PhoneCacheEntry entry = JSON.parseObject(current, PhoneCacheEntry.class);
            if (now - entry.timestamp < 24L * 60 * 60 * 1000 && !phones.contains(entry.phone)) {
                newCache.add(current);
            }
        }
        for (String phone : phones) {
            PhoneCacheEntry entry = new PhoneCacheEntry();
            entry.phone = phone;
            entry.timestamp = now;
            newCache.add(JSON.toJSONString(entry));
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet("flyme_phone_set", newCache);
        editor.apply();
    }

    private static Set<String> loadCachedPhones() {
        SharedPreferences sharedPreferences = AppContextHolder.get().getSharedPreferences("breakingscam_ad_config", Context.MODE_PRIVATE);
        Set<String> cache = sharedPreferences.getStringSet("flyme_phone_set", new HashSet<>());
        long now = System.currentTimeMillis();
        Set<String> validPhones = new HashSet<>();
        for (String current : cache) {
            PhoneCacheEntry entry = JSON.parseObject(current, PhoneCacheEntry.class);
            // An entry written 23 hours ago is used, while one written 24 hours or more ago is
            // skipped; stale entries stay stored until the next cachePhones call.
            if (now - entry.timestamp >= 24L * 60 * 60 * 1000) {
                continue;
            }
            validPhones.add(entry.phone);
        }
        return validPhones;
    }

    private static boolean isValid(PhoneInfoEntity value) {
        return value != null
                && !TextUtils.isEmpty(value.imei)
                && !TextUtils.isEmpty(value.phone);
    }

    /**
     * Returns true to suppress the ad: when the active user is a child, when a number equals the
     * user's own phone, or, for a guardian, when a number belongs to any relation. Without an
     * active user nothing is suppressed.
     */
    private boolean hasRelatedPhone(Set<String> phones) {
        User user = FamilyGuardDatabase.getInstance().getUserDao().getActiveUserAccount();
        if (user == null) {
            return false;
        }
        if (RelationUtils.isChild(user)) {
            return true;
        }
        if (phones.contains(user.phone)) {
            return true;
        }
        if (RelationUtils.isGuardian(user)) {
            for (Relation guardianInfo : FamilyGuardDatabase.getInstance().getRelationDao().getRelationsByUserId(user.id)) {
                if (phones.contains(guardianInfo.phone)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Accepts only ACTION_VIEW intents whose data uses the ad scheme built by buildAdUri, and
     * stores the name so later queries skip it.
     */
    public static void handleAdIntent(Intent intent) {
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            return;
        }
        Uri uri = intent.getData();
        if (uri == null || !"familyguard_ad".equals(uri.getScheme())) {
            return;
        }
        String name = uri.getQueryParameter("ad_query_name");
        addIgnoredName(name);
    }

    /**
     * Top-level keys are role type numbers parsed with Integer.valueOf, and each array holds
     * keywords; a keyword listed under two keys keeps the last one seen. A parse error stops
     * loading but keeps entries already read, and the map is assigned even when empty.
     */
    private void loadKeywordMap() {
        if (keywordTypes == null) {
            Map<String, Integer> map = new HashMap<>();
            try {
                JSONObject jsonObject = new JSONObject(readRelationJson());
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()){
                    String key = iterator.next();
                    if (TextUtils.isEmpty(jsonObject.getString(key))) {
                        continue;
                    }
                    JSONArray jsonArray = jsonObject.optJSONArray(key);
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String keyword = jsonArray.getString(i);
                            map.put(keyword, Integer.valueOf(key));
                        }
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            keywordTypes = map;
        }
    }

    /**
     * Reads the raw resource as UTF-8 in chunks of 1024 chars; a read error returns the text read
     * so far, and the stream is closed in finally.
     */
    private String readRelationJson() {
        InputStream inputStream = AppContextHolder.get().getResources().openRawResource(R.raw.fg_ad_relation_ship);
        StringWriter stringWriter = new StringWriter();
        char[] chars = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            int counter;
            while ((counter = reader.read(chars)) != -1) {
                stringWriter.write(chars, 0, counter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stringWriter.toString();
    }
}
