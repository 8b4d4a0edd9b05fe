package com.meizu.flyme.policy.sdk;

import android.content.Context;

import com.meizu.digitalwellbeing.DigitalWellbeingDatabaseHolder;
import com.meizu.digitalwellbeing.server.category.data.room.PackageCategoryDao;
import com.meizu.digitalwellbeing.server.category.data.room.PackageCategoryInfo;
import com.meizu.digitalwellbeing.server.data.Category;
import com.meizu.digitalwellbeing.server.net.BaseEntity;
import com.meizu.digitalwellbeing.server.net.category.CategoryEntity;
import com.meizu.digitalwellbeing.server.net.category.CategoryRepository;
import com.meizu.digitalwellbeing.server.net.category.PackageCategoryParam;
import com.meizu.digitalwellbeing.utils.LogUtil;
import com.meizu.digitalwellbeing.utils.PackageUtils;
import com.meizu.sceneinfo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Which category each launcher app belongs to. The map is cached per package in the wellbeing
 * database (PackageCategoryInfo) and filled from the server's category list; a package the server
 * can't place counts as a system app (system packages) or "other" until the next refresh. Listeners
 * hear of every membership change before and after it is applied.
 */
public class CategoryManager {

    private static final String TAG = "CategoryManager";

    /** Every category, in the order the usage screens list them. */
    private static final int[] CATEGORY_IDS = {
            CategoryEntity.SOCIAL, CategoryEntity.GAME_VIDEO, CategoryEntity.STUDY, CategoryEntity.OFFICE,
            CategoryEntity.NEWS, CategoryEntity.LIFE, CategoryEntity.SHOPPING, CategoryEntity.FINANCING,
            CategoryEntity.SPORT, CategoryEntity.UTILS, CategoryEntity.OTHER, CategoryEntity.SYSTEM_APP
    };

    public interface CategoryChangeListener {
        /** Called with the changed categories while they still hold their old members. */
        void onBeforeCategoryChanged(List<Category> changedCategory);

        /** Called with the changed categories once they hold their new members. */
        void onAfterCategoryChanged(List<Category> changedCategory);
    }

    private final Context context;
    private final Map<Integer, Category> categories = new LinkedHashMap<>();
    private final Map<String, Integer> packageCategories = new HashMap<>();
    private final List<CategoryChangeListener> listeners = new CopyOnWriteArrayList<>();

    public CategoryManager(Context context) {
        this.context = context.getApplicationContext();
        long now = System.currentTimeMillis();
        for (int id : CATEGORY_IDS) {
            categories.put(id, new Category(id, getCategoryNameRes(id), now));
        }
    }

    public void addCategoryChangeListener(CategoryChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized List<Category> getCategories() {
        return new ArrayList<>(categories.values());
    }

    public synchronized Category getCategory(int categoryId) {
        return categories.get(categoryId);
    }

    /** The category the package is filed under now, or null if it isn't filed yet. */
    public synchronized Category getCategoryOfPackage(String packageName) {
        Integer id = packageCategories.get(packageName);
        return id == null ? null : categories.get(id);
    }

    /** Like {@link #getCategoryOfPackage}, but files a package that isn't filed yet first. */
    public Category resolveCategoryOfPackage(String packageName) {
        Category category = getCategoryOfPackage(packageName);
        if (category == null && packageName != null) {
            PackageUtils.AppInfo info = PackageUtils.getInstance(context).getAppInfo(packageName);
            Map<String, Boolean> apps = new HashMap<>();
            apps.put(packageName, info != null && info.system);
            apply(resolve(apps, false), false);
            category = getCategoryOfPackage(packageName);
        }
        return category;
    }

    /** Files every launcher app again (asking the server for all of them) and returns the categories. */
    public List<Category> refreshCategories(boolean fromServer) {
        reload(fromServer);
        return getCategories();
    }

    /**
     * Files every launcher app. With fromServer the server is asked for all of them, else only for
     * the ones the cache doesn't know.
     */
    public void reload(boolean fromServer) {
        Map<String, Boolean> apps = new HashMap<>();
        for (PackageUtils.AppInfo info : PackageUtils.getInstance(context).getLauncherApps()) {
            apps.put(info.packageName, info.system);
        }
        apply(resolve(apps, fromServer), true);
    }

    public void onPackageAdded(String packageName) {
        resolveCategoryOfPackage(packageName);
    }

    public void onPackageRemoved(String packageName) {
        if (packageName == null) {
            return;
        }
        getDao().deleteByPackageName(packageName);
        Map<String, Integer> removed = new HashMap<>();
        removed.put(packageName, null);
        apply(removed, false);
    }

    /** The server's category list changed: forget the cache and file every app again. */
    public void onCategoryChanged(int oldVersion, int newVersion) {
        LogUtil.debug(TAG, "onCategoryChanged " + oldVersion + " -> " + newVersion);
        getDao().deleteAll();
        reload(true);
    }

    private PackageCategoryDao getDao() {
        return DigitalWellbeingDatabaseHolder.getInstance(context).getDatabase().getPackageCategoryDao();
    }

    /** Category of each package (package name → system flag): cache, then server, then fallback. */
    private Map<String, Integer> resolve(Map<String, Boolean> apps, boolean fromServer) {
        Map<String, Integer> result = new HashMap<>();
        List<PackageCategoryParam> unknown = new ArrayList<>();
        PackageCategoryDao dao = getDao();
        for (Map.Entry<String, Boolean> app : apps.entrySet()) {
            PackageCategoryInfo cached = fromServer ? null : dao.findByPackageName(app.getKey());
            if (cached != null && categories.containsKey(cached.getCategoryId())) {
                result.put(app.getKey(), cached.getCategoryId());
            } else {
                unknown.add(new PackageCategoryParam(app.getKey(), Boolean.TRUE.equals(app.getValue())));
            }
        }
        if (!unknown.isEmpty()) {
            for (CategoryEntity entity : fetch(unknown)) {
                if (entity != null && entity.pkg != null && categories.containsKey(entity.cateId)
                        && apps.containsKey(entity.pkg)) {
                    PackageCategoryInfo info = new PackageCategoryInfo();
                    info.setPackageName(entity.pkg);
                    info.setCategoryId(entity.cateId);
                    dao.insertAndReturnId(info);
                    result.put(entity.pkg, entity.cateId);
                }
            }
            for (PackageCategoryParam param : unknown) {
                if (!result.containsKey(param.pkg)) {
                    result.put(param.pkg, param.sys == 1 ? CategoryEntity.SYSTEM_APP : CategoryEntity.OTHER);
                }
            }
        }
        return result;
    }

    private List<CategoryEntity> fetch(List<PackageCategoryParam> params) {
        try {
            BaseEntity<List<CategoryEntity>> entity =
                    CategoryRepository.getInstance(context).getCategories(params).blockingFirst();
            if (entity != null && entity.code == 200 && entity.value != null) {
                return entity.value;
            }
            AppLog.warn(TAG, "fetch categories failed code = " + (entity == null ? "null" : entity.code));
        } catch (Exception e) {
            AppLog.warn(TAG, "fetch categories failed " + e);
        }
        return Collections.emptyList();
    }

    /**
     * Moves packages to their new categories (null: out of every category); with whole, packages
     * not in the map leave theirs. Listeners hear of the categories whose members change.
     */
    private void apply(Map<String, Integer> assignment, boolean whole) {
        Map<String, Integer> next;
        List<Category> changed = new ArrayList<>();
        synchronized (this) {
            next = assign(assignment, whole);
            for (Category category : categories.values()) {
                List<String> members = new ArrayList<>();
                for (Map.Entry<String, Integer> e : next.entrySet()) {
                    if (e.getValue() == category.getType()) {
                        members.add(e.getKey());
                    }
                }
                List<String> old = category.getPackages();
                if (old.size() != members.size() || !old.containsAll(members)) {
                    changed.add(category);
                }
            }
        }
        if (changed.isEmpty()) {
            return;
        }
        for (CategoryChangeListener listener : listeners) {
            listener.onBeforeCategoryChanged(changed);
        }
        synchronized (this) {
            // Built again from the map as it is now, so an update another thread committed while
            // the listeners ran is kept and not overwritten with the state read above.
            next = assign(assignment, whole);
            packageCategories.clear();
            packageCategories.putAll(next);
            for (Category category : changed) {
                category.clearPackages();
                for (Map.Entry<String, Integer> e : next.entrySet()) {
                    if (e.getValue() == category.getType()) {
                        category.addPackage(e.getKey());
                    }
                }
            }
        }
        LogUtil.debug(TAG, "categories changed " + LogUtil.listToString(changed));
        for (CategoryChangeListener listener : listeners) {
            listener.onAfterCategoryChanged(changed);
        }
    }

    /**
     * The package map once the assignment is made: the current map changed by it, or with whole
     * the assignment alone. Callers hold this.
     */
    private Map<String, Integer> assign(Map<String, Integer> assignment, boolean whole) {
        Map<String, Integer> next = whole ? new HashMap<>() : new HashMap<>(packageCategories);
        for (Map.Entry<String, Integer> e : assignment.entrySet()) {
            if (e.getValue() == null) {
                next.remove(e.getKey());
            } else {
                next.put(e.getKey(), e.getValue());
            }
        }
        return next;
    }

    public static int getCategoryNameRes(int categoryId) {
        switch (categoryId) {
            case CategoryEntity.UTILS:
                return R.string.us_category_utils;
            case CategoryEntity.NEWS:
                return R.string.us_category_news;
            case CategoryEntity.LIFE:
                return R.string.us_category_life;
            case CategoryEntity.FINANCING:
                return R.string.us_category_financing;
            case CategoryEntity.SOCIAL:
                return R.string.us_category_social;
            case CategoryEntity.GAME_VIDEO:
                return R.string.us_category_game_video;
            case CategoryEntity.STUDY:
                return R.string.us_category_study;
            case CategoryEntity.OFFICE:
                return R.string.us_category_office;
            case CategoryEntity.SPORT:
                return R.string.us_category_sport;
            case CategoryEntity.SHOPPING:
                return R.string.us_category_shopping;
            case CategoryEntity.SYSTEM_APP:
                return R.string.us_category_system_app;
            default:
                return R.string.us_category_other;
        }
    }

    public static int getCategoryName(int categoryId) {
        return getCategoryNameRes(categoryId);
    }

    public static int getCategoryIcon(int categoryId) {
        return R.drawable.us_category_icon;
    }

    /** Name of a category for log lines. */
    public static String getCategoryKey(int categoryId) {
        switch (categoryId) {
            case CategoryEntity.UTILS:
                return "utils";
            case CategoryEntity.NEWS:
                return "news";
            case CategoryEntity.LIFE:
                return "life";
            case CategoryEntity.FINANCING:
                return "financing";
            case CategoryEntity.SOCIAL:
                return "social";
            case CategoryEntity.GAME_VIDEO:
                return "game_video";
            case CategoryEntity.STUDY:
                return "study";
            case CategoryEntity.OFFICE:
                return "office";
            case CategoryEntity.SPORT:
                return "sport";
            case CategoryEntity.SHOPPING:
                return "shopping";
            case CategoryEntity.OTHER:
                return "other";
            case CategoryEntity.SYSTEM_APP:
                return "system_app";
            default:
                return "unknown(" + categoryId + ")";
        }
    }
}
