/*
 * Declares the wellbeing service's Room database as an abstract class with seven abstract getters,
 * each handing out one DAO. Room supplies the implementation, so callers take a DAO from an opened
 * instance instead of building one.
 */
package com.meizu.digitalwellbeing;

import androidx.room.RoomDatabase;

import com.meizu.digitalwellbeing.server.category.data.room.PackageCategoryDao;
import com.meizu.digitalwellbeing.server.limit.data.room.CategoryLimitDao;
import com.meizu.digitalwellbeing.server.limit.data.room.PackageLimitDao;
import com.meizu.digitalwellbeing.server.limit.data.room.PeriodLimitDao;
import com.meizu.digitalwellbeing.server.limit.data.room.RawPeriodDao;
import com.meizu.digitalwellbeing.server.limit.data.room.RipePeriodDao;
import com.meizu.digitalwellbeing.server.net.workday.WorkdayAdjustDao;

/**
 * The digital-wellbeing service's own database (schema version 6, seven tables). Opened by
 * {@link DigitalWellbeingDatabaseHolder}; Room loads the generated-style _Impl by name.
 */
public abstract class DigitalWellbeingDataBase extends RoomDatabase {

    public abstract PackageLimitDao getPackageLimitDao();

    public abstract PackageCategoryDao getPackageCategoryDao();

    public abstract CategoryLimitDao getCategoryLimitDao();

    public abstract PeriodLimitDao getPeriodLimitDao();

    public abstract RawPeriodDao getRawPeriodDao();

    public abstract RipePeriodDao getRipePeriodDao();

    /**
     * The workday DAO comes from the net package, unlike the limit and category DAOs.
     */
    public abstract WorkdayAdjustDao getWorkdayAdjustDao();
}
