/*
 * Flattens either an app limit cache or a category limit cache into one object with public fields.
 * The type field tells the two apart. The no-argument constructor leaves every field at its Java
 * default.
 */
package com.meizu.familyguard.ui.timeline.entity;

import androidx.annotation.Keep;

import com.meizu.familyguard.db.entity.CategoryLimitCache;
import com.meizu.familyguard.db.entity.PackageLimitCache;

@Keep
public class LimitInfoEntity<LimitCache> {

    /**
     * Set to 0 from a PackageLimitCache and to 1 from a CategoryLimitCache.
     */
    public int type;
    public long workdayLimit;
    public long offDayLimit;
    public boolean notifyOnly;
    public boolean enable;
    public String packageName;
    public int categoryId;

    public LimitInfoEntity() {
    }

    /**
     * The type parameter is unbounded, so any object compiles here. The branch is chosen by its
     * runtime class, and any other class throws IllegalArgumentException.
     */
    public LimitInfoEntity(LimitCache limitCache) {

        if (limitCache instanceof PackageLimitCache) {
            PackageLimitCache packageLimitCache = (PackageLimitCache) limitCache;
            type = 0;
            workdayLimit = packageLimitCache.getWorkdayLimit();
            offDayLimit = packageLimitCache.getOffDayLimit();
            notifyOnly = packageLimitCache.isNotifyOnly();
            enable = packageLimitCache.isEnable();
            packageName = packageLimitCache.getPackageName();
            // -1 marks categoryId as unused on app limits.
            categoryId = -1;
        } else if (limitCache instanceof CategoryLimitCache) {
            CategoryLimitCache categoryLimitCache = (CategoryLimitCache) limitCache;
            type = 1;
            workdayLimit = categoryLimitCache.getWorkdayLimit();
            offDayLimit = categoryLimitCache.getOffDayLimit();
            notifyOnly = categoryLimitCache.isNotifyOnly();
            enable = categoryLimitCache.isEnable();
            categoryId = categoryLimitCache.getCategoryId();
            // packageName is null on category limits, so readers should branch on type before
            // using either field.
            packageName = null;
        } else {
            throw new IllegalArgumentException();
        }
    }
}
