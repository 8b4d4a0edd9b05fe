package com.meizu.familyguard.net.entity;

import com.meizu.familyguard.db.entity.CategoryLimitCache;
import com.meizu.familyguard.db.entity.PackageLimitCache;
import com.meizu.familyguard.db.entity.PeriodLimitCache;
import com.meizu.familyguard.db.entity.RawPeriodCache;

import java.util.List;

/**
 * Every limit of one relation as one JSON payload, stamped with the time it was built.
 */
public class RawLimitInfoEntity {
    public List<PackageLimitCache> packageLimitList;
    public List<CategoryLimitCache> categoryLimitList;
    public List<PeriodLimitCache> periodLimitList;
    public List<RawPeriodCache> rawPeriodList;
    public long updateTime;
}
