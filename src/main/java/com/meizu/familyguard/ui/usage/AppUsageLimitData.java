/*
 * Holds one package's row for the usage-limit list. The package name and label are fixed at
 * construction. Usage stats, the daily limit and the period limit are attached later by setters
 * and stay null until a matching cached row is found. ChildUsagePresenter creates one per device
 * record and fills the other three by matching package names.
 */
package com.meizu.familyguard.ui.usage;

import com.meizu.digitalwellbeing.server.data.PackageLimitInfo;
import com.meizu.digitalwellbeing.server.data.PackageUsingTimeStats;
import com.meizu.digitalwellbeing.server.data.PeriodLimitInfo;

public class AppUsageLimitData {
    private String packageName;
    private String label;
    /**
     * Null when no usage stats row matched this package name.
     */
    private PackageUsingTimeStats packageUsingTimeStats;
    private PackageLimitInfo packageLimitInfo;
    /**
     * Null unless a type 0 (per-package) period limit matched this package.
     */
    private PeriodLimitInfo periodLimitInfo;

    public AppUsageLimitData(String packageName, String label) {
        this.packageName = packageName;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public PackageLimitInfo getPackageLimitInfo() {
        return packageLimitInfo;
    }

    public String getPackageName() {
        return packageName;
    }

    public PackageUsingTimeStats getPackageUsingTimeStats() {
        return packageUsingTimeStats;
    }

    public PeriodLimitInfo getPeriodLimitInfo() {
        return periodLimitInfo;
    }

    public void setPackageLimitInfo(PackageLimitInfo packageLimitInfo) {
        this.packageLimitInfo = packageLimitInfo;
    }

    public void setPackageUsingTimeStats(PackageUsingTimeStats packageUsingTimeStats) {
        this.packageUsingTimeStats = packageUsingTimeStats;
    }

    public void setPeriodLimitInfo(PeriodLimitInfo periodLimitInfo) {
        this.periodLimitInfo = periodLimitInfo;
    }

    @Override
    public String toString() {
        // The printed field names carry an "m" prefix that the fields themselves do not have.
        return "AppUsageLimitData{" +
                "mPackageName='" + packageName + '\'' +
                ", mLabel='" + label + '\'' +
                ", mPackageUsingTimeStats=" + packageUsingTimeStats +
                ", mPackageLimitInfo=" + packageLimitInfo +
                ", mPeriodLimitInfo=" + periodLimitInfo +
                '}';
    }
}
