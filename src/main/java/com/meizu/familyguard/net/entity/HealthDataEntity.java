package com.meizu.familyguard.net.entity;

import com.meizu.digitalwellbeing.server.data.BatteryInfo;
import com.meizu.digitalwellbeing.server.data.CategoryUsingTimeStats;
import com.meizu.digitalwellbeing.server.data.PackageUsingTimeStats;
import com.meizu.digitalwellbeing.server.data.UsingTimeStats;
import com.meizu.digitalwellbeing.utils.PackageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A guarded phone's answer to the guardian's health request: its usage of today and of the last 7
 * days as its wellbeing service counts it (each entry keeps its own interval), today's pickups,
 * battery and launcher apps.
 */
public class HealthDataEntity {
    public List<UsingTimeStats> usingTimeStats = new ArrayList<>();
    public List<PackageUsingTimeStats> packageUsingTimeStats = new ArrayList<>();
    public List<CategoryUsingTimeStats> categoryUsingTimeStats = new ArrayList<>();
    public List<PackageUtils.AppInfo> apps = new ArrayList<>();
    public int pickupTimes;
    public BatteryInfo battery;
}
