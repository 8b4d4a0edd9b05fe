/*
 * Holds one category's row for the usage-limit list. The id and usage stats come from the
 * constructor. The daily limit and period limit are set afterwards and stay null when no cached
 * limit matched. ChildUsagePresenter creates one per category stats row and uses the category id
 * as the map key for attaching limits.
 */
package com.meizu.familyguard.ui.usage;

import com.meizu.digitalwellbeing.server.data.CategoryLimitInfo;
import com.meizu.digitalwellbeing.server.data.CategoryUsingTimeStats;
import com.meizu.digitalwellbeing.server.data.PeriodLimitInfo;

public class CategoryUsageLimitData {
    /**
     * Compared against CategoryLimit.getCategoryId() and against the period cache's category id,
     * which is cast to int for the lookup.
     */
    private int categoryId;
    private CategoryUsingTimeStats categoryUsingTimeStats;
    private CategoryLimitInfo categoryLimitInfo;
    private PeriodLimitInfo periodLimitInfo;

    public CategoryUsageLimitData(int categoryId, CategoryUsingTimeStats categoryUsingTimeStats) {
        this.categoryId = categoryId;
        this.categoryUsingTimeStats = categoryUsingTimeStats;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public CategoryLimitInfo getCategoryLimitInfo() {
        return categoryLimitInfo;
    }

    public CategoryUsingTimeStats getCategoryUsingTimeStats() {
        return categoryUsingTimeStats;
    }

    public PeriodLimitInfo getPeriodLimitInfo() {
        return periodLimitInfo;
    }

    public void setCategoryLimitInfo(CategoryLimitInfo categoryLimitInfo) {
        this.categoryLimitInfo = categoryLimitInfo;
    }

    public void setPeriodLimitInfo(PeriodLimitInfo periodLimitInfo) {
        this.periodLimitInfo = periodLimitInfo;
    }

    @Override
    public String toString() {
        return "CategoryUsageLimitData{" +
                "mCategoryId=" + categoryId +
                ", mCategoryUsingTimeStats=" + categoryUsingTimeStats +
                ", mCategoryLimitInfo=" + categoryLimitInfo +
                ", mPeriodLimitInfo=" + periodLimitInfo +
                '}';
    }
}
