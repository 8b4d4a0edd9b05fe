/*
 * Copies a period limit model into public fields and pairs it with a separately supplied list of
 * raw periods.
 */
package com.meizu.familyguard.ui.timeline.entity;

import androidx.annotation.Keep;

import com.meizu.digitalwellbeing.server.data.PeriodLimitInfo;
import com.meizu.digitalwellbeing.server.data.RawPeriodInfo;

import java.util.List;

/**
 * 周期限制模型信息
 */
@Keep
public class PeriodLimitInfoEntity {

    private static final String TAG = "PeriodLimitInfoEntity";
    public int type;
    public boolean notifyOnly;
    public boolean enable;
    public List<RawPeriodInfo> rawPeriodList;
    public String packageName;
    public long categoryId;

    /**
     * 默认构造函数
     */
    public PeriodLimitInfoEntity() {
    }

    /**
     * Type, flags, package and category id come from the model. The period list reference is
     * stored as passed in, not taken from the model.
     */
    public PeriodLimitInfoEntity(PeriodLimitInfo model, List<RawPeriodInfo> rawPeriodList) {
        type = model.getType();
        notifyOnly = model.isNotifyOnly();
        enable = model.isEnable();
        this.rawPeriodList = rawPeriodList;
        packageName = model.getPackageName();
        categoryId = model.getCategoryId();
    }
}
