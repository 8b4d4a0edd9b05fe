/*
 * Drives a RecyclerView list of usage statistics: a header, a usage-time histogram, optional
 * category and app usage sections, a pickup histogram, and a notification histogram followed by
 * per-app notification rows. Data arrives through the setter and on…Loaded methods. The list
 * loaders sort their data, choose how many rows to show, record the bar maximum and call
 * getItemCount2, which recomputes every row position into fields. getItemViewType and
 * onBindViewHolder map positions back to sections through those fields. Icons and labels load
 * asynchronously through request objects whose results return via onRequestResult into per-holder
 * callbacks, while pressing a histogram bar toggles bits in flags that are reported to a
 * FlagsListener.
 */
package com.meizu.familyguard.ui.usage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import com.meizu.digitalwellbeing.server.data.CategoryUsingTimeStats;
import com.meizu.digitalwellbeing.server.data.LimitInfo;
import com.meizu.digitalwellbeing.server.data.NotificationTimesStats;
import com.meizu.digitalwellbeing.server.data.PackageNotificationTimesStats;
import com.meizu.digitalwellbeing.server.data.PeriodLimitInfo;
import com.meizu.digitalwellbeing.server.data.PickupTimesStats;
import com.meizu.digitalwellbeing.server.data.UsingTimeStats;
import com.meizu.digitalwellbeing.utils.DateTimeUtils;
import com.meizu.digitalwellbeing.utils.LogUtil;
import com.meizu.familyguard.ui.widget.ProgressBar;
import com.meizu.familyguard.ui.widget.historgram.BaseHistogramView;
import com.meizu.familyguard.ui.widget.historgram.HistogramWrapper;
import com.meizu.familyguard.utils.AppNotificationSettings;
import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.Cache;
import com.meizu.flyme.policy.sdk.CategoryManager;
import com.meizu.flyme.policy.sdk.DrawableCache;
import com.meizu.flyme.policy.sdk.IconRequest;
import com.meizu.flyme.policy.sdk.KeySource;
import com.meizu.flyme.policy.sdk.NotificationData;
import com.meizu.flyme.policy.sdk.NotificationRequest;
import com.meizu.flyme.policy.sdk.Request;
import com.meizu.flyme.policy.sdk.RequestListener;
import com.meizu.flyme.policy.sdk.ServiceGate;
import com.meizu.flyme.policy.sdk.SortKeyHelper;
import com.meizu.flyme.policy.sdk.TextRequest;
import com.meizu.flyme.policy.sdk.TextSizeUtil;
import com.meizu.flyme.policy.sdk.TimeFormatUtil;
import com.meizu.flyme.policy.sdk.Value;
import com.meizu.sceneinfo.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base adapter for the usage statistics list: usage, pickup and notification
 * histograms plus the app usage, category usage and app notification sections.
 */
public abstract class BaseUsageStatisticsAdapter extends RecyclerView.Adapter
        implements RequestListener,
        View.OnTouchListener,
        LifecycleObserver {

    /**
     * Log tag for the debug messages written by setAppUsageLimitData and the two comparators.
     */
    private static final String TAG = "BSA";

    /**
     * Largest notification count among packageStats, used as the progress-bar maximum in
     * AppNotificationHolder; 0 when there are no stats.
     */
    private long packageNotificationMax;

    /**
     * Largest app using time over the whole app list, not just the shown rows; rounded to minutes
     * it becomes each app row's progress-bar maximum.
     */
    private long appUsageMax;

    /**
     * Largest category using time over the whole category list, rounded to minutes for each
     * category row's progress-bar maximum.
     */
    private long categoryUsageMax;

    /**
     * Histogram created in inflateView for the usage row and replaced on each new inflation;
     * onTouch clears its pressed bar, and it is null until that row is first inflated.
     */
    protected BaseHistogramView usingTimeHistogram;

    protected BaseHistogramView notificationHistogram;

    protected BaseHistogramView pickupHistogram;

    /**
     * Raw histogram stats stored by the on…Loaded methods and passed unchanged to the matching
     * holder's bind.
     */
    private UsingTimeStats[] usingTimeStats;

    private NotificationTimesStats[] notificationTimesStats;

    private PickupTimesStats[] pickupTimesStats;

    /**
     * Per-package notification counts, sorted in place by descending count in
     * onPackageStatsLoaded; rows index into it by position minus appNotificationStartPos.
     */
    private PackageNotificationTimesStats[] packageStats;

    /**
     * Loader for notification rows; its results reach NotificationTextCallback as NotificationData
     * through onRequestResult.
     */
    private NotificationRequest notificationRequest;

    /**
     * Header subtitle, built by setUntilTime or set directly by setUntilText, and read on every
     * header bind.
     */
    private String untilText;

    private long untilTime;

    /**
     * Sorted app entries; only the first appUsageShown of them are laid out as rows.
     */
    private List<AppUsageLimitData> appUsageLimitData;

    private List<CategoryUsageLimitData> categoryUsageLimitData;

    /**
     * Number of app rows laid out now; kept across data reloads so an expanded list stays
     * expanded, and reset to 0 on ON_DESTROY.
     */
    private int appUsageShown;

    /**
     * Number of category rows laid out: at most 3 by default, every category after expandSection.
     */
    private int categoryUsageShown;

    /**
     * Number of notification rows laid out: at most 5 by default, every package after
     * expandSection.
     */
    private int packageNotificationShown;

    private StatsCallback statsCallback;

    private PairCallback pairCallback;

    /**
     * Drawable cache handed only to the icon request in initRequests.
     */
    protected Cache cache;

    protected Request iconRequest;

    protected Request textRequest;

    private Context context;

    /**
     * Adapter positions of each section's rows, rewritten by the layout methods;
     * RecyclerView.NO_POSITION (-1) marks an absent row and can never equal a real position.
     */
    private int categoryDividerPos = RecyclerView.NO_POSITION;

    private int categoryTitlePos = RecyclerView.NO_POSITION;

    /**
     * First and last category rows, both inclusive; getItemViewType tests positions against this
     * range.
     */
    private int categoryStartPos = RecyclerView.NO_POSITION;

    private int categoryEndPos = RecyclerView.NO_POSITION;

    /**
     * Category More row, set only while hasMoreItems reports hidden categories.
     */
    private int categoryMorePos = RecyclerView.NO_POSITION;

    private int appUsageDividerPos = RecyclerView.NO_POSITION;

    private int appUsageTitlePos = RecyclerView.NO_POSITION;

    private int appUsageStartPos = RecyclerView.NO_POSITION;

    private int appUsageEndPos = RecyclerView.NO_POSITION;

    private int appUsageMorePos = RecyclerView.NO_POSITION;

    private int pickupDividerPos = RecyclerView.NO_POSITION;

    private int pickupTitlePos = RecyclerView.NO_POSITION;

    /**
     * Set on every layout pass, even without data, because the pickup section always takes three
     * rows.
     */
    private int pickupHistogramPos = RecyclerView.NO_POSITION;

    private int notificationDividerPos = RecyclerView.NO_POSITION;

    private int notificationTitlePos = RecyclerView.NO_POSITION;

    /**
     * Set on every layout pass; onNotificationStatsLoaded refreshes the row at this position.
     */
    private int notificationHistogramPos = RecyclerView.NO_POSITION;

    private int appNotificationStartPos = RecyclerView.NO_POSITION;

    private int appNotificationEndPos = RecyclerView.NO_POSITION;

    private int appNotificationMorePos = RecyclerView.NO_POSITION;

    /**
     * Cached row count returned by getItemCount; it changes only when a loader or expandSection
     * stores the result of getItemCount2.
     */
    private int itemCount = 0;

    /**
     * Bit set of FLAX_* values, one bit for each histogram that currently has a pressed bar.
     */
    private int flags = 0;

    /**
     * Bits of flags with values 1, 2 and 4 for the usage, pickup and notification histograms; the
     * whole value is sent to the FlagsListener.
     */
    public static final int FLAX_USAGE = 1;

    public static final int FLAX_PICKUP = 1 << 1;

    public static final int FLAX_NOTIFICATION = 1 << 2;

    /**
     * View types returned by getItemViewType and handled by inflateView, buildViewHolder and
     * onBindViewHolder.
     */
    protected static final int ITEM_HEADER = 0;

    protected static final int ITEM_SECTION = 1;

    protected static final int ITEM_DIVIDER = 2;

    protected static final int ITEM_APP_USAGE = 3;

    protected static final int ITEM_CATEGORY_USAGE = 4;

    protected static final int ITEM_SPACER = 5;

    protected static final int ITEM_USAGE_HISTOGRAM = 6;

    protected static final int ITEM_APP_NOTIFICATION = 7;

    protected static final int ITEM_NOTIFICATION_HISTOGRAM = 8;

    protected static final int ITEM_PICKUP = 9;

    /**
     * Receives the whole flags value each time one histogram's pressed bit actually changes.
     */
    private FlagsListener flagsListener;

    /**
     * Keeps the context for strings and resources used during binding, and creates the loaders at
     * once so holders can start loading from their first bind.
     */
    public BaseUsageStatisticsAdapter(Context context) {
        this.context = context;
        initRequests(context);
    }

    /**
     * Returns the largest notification count, or 0 for null or empty input; the caller has already
     * sorted the array descending, so this equals the first entry's count.
     */
    private long maxPackageNotificationTimes(PackageNotificationTimesStats[] stats) {
        long max = 0;
        long times;
        if (stats == null || stats.length == 0) {
            return max;
        }
        for (PackageNotificationTimesStats s : stats) {
            times = s.getNotificationTimes();
            if (max < times) {
                max = times;
            }
        }
        return max;
    }

    /**
     * Scans every entry, so bar lengths do not change when more rows are revealed; an entry
     * without stats counts as 0. Example: times of 30 and 120 minutes plus one null stats give 120
     * minutes.
     */
    private long maxAppUsageTime(List<AppUsageLimitData> data) {
        long max = 0;
        long usingTimes;
        if (data == null || data.size() == 0) {
            return max;
        }

        for (AppUsageLimitData d : data) {
            UsingTimeStats usingTimStats = d.getPackageUsingTimeStats();
            usingTimes = usingTimStats == null ? 0 : usingTimStats.getUsingTime();
            if (max < usingTimes) {
                max = usingTimes;
            }
        }
        return max;
    }

    /**
     * Category counterpart of maxAppUsageTime: a missing stats object counts as 0, and null or
     * empty input yields 0.
     */
    private long maxCategoryUsageTime(List<CategoryUsageLimitData> data) {
        long max = 0;
        long usingTimes;
        if (data == null || data.size() == 0) {
            return max;
        }

        for (CategoryUsageLimitData d : data) {
            UsingTimeStats usingTimStats = d.getCategoryUsingTimeStats();
            usingTimes = usingTimStats == null ? 0 : usingTimStats.getUsingTime();
            if (max < usingTimes) {
                max = usingTimes;
            }
        }
        return max;
    }

    /**
     * True while the notification histogram has a pressed bar, read from bit FLAX_NOTIFICATION
     * (4).
     */
    private boolean isNotificationHistogramPressed() {
        return (flags & FLAX_NOTIFICATION) == FLAX_NOTIFICATION;
    }

    private boolean isPickupHistogramPressed() {
        return (flags & FLAX_PICKUP) == FLAX_PICKUP;
    }

    private boolean isUsageHistogramPressed() {
        return (flags & FLAX_USAGE) == FLAX_USAGE;
    }

    /**
     * Bound in onBindViewHolder to the app usage More row; reveals up to ten more apps.
     */
    private void onAppUsageMoreClick(View view) {
        expandSection(ITEM_APP_USAGE);
    }

    /**
     * Bound to the category More row; reveals every remaining category.
     */
    private void onCategoryMoreClick(View view) {
        expandSection(ITEM_CATEGORY_USAGE);
    }

    /**
     * Bound to the notification More row; reveals every remaining package.
     */
    private void onAppNotificationMoreClick(View view) {
        expandSection(ITEM_APP_NOTIFICATION);
    }

    /**
     * A non-negative time means a bar is being pressed, so the wrapper's info text is hidden and
     * FLAX_USAGE is set; a negative value means the press ended, so the info returns and the bit
     * clears.
     */
    private void onUsageHistogramPressed(HistogramWrapper wrapper, int index, int time) {
        if (time >= 0) {
            wrapper.hideInfo();
            setUsagePressed(true);
        } else {
            wrapper.showInfo();
            setUsagePressed(false);
        }
    }

    /**
     * Same scheme for the pickup histogram and its FLAX_PICKUP bit.
     */
    private void onPickupHistogramPressed(HistogramWrapper wrapper, int index, int time) {
        if (time >= 0) {
            wrapper.hideInfo();
            setPickupPressed(true);
        } else {
            wrapper.showInfo();
            setPickupPressed(false);
        }
    }

    /**
     * Same scheme for the notification histogram, keyed on a non-negative count.
     */
    private void onNotificationHistogramPressed(HistogramWrapper wrapper, int index, int count) {
        if (count >= 0) {
            wrapper.hideInfo();
            setNotificationPressed(true);
        } else {
            wrapper.showInfo();
            setNotificationPressed(false);
        }
    }

    /**
     * Builds the three loaders and registers this adapter as listener of each, so every result
     * comes back through onRequestResult; only iconRequest receives the drawable cache.
     */
    private void initRequests(Context context) {
        cache = new DrawableCache();
        textRequest = new TextRequest(null);
        iconRequest = new IconRequest(cache);
        notificationRequest = new NotificationRequest(null);
        if (iconRequest != null) iconRequest.setListener(this);
        if (textRequest != null) textRequest.setListener(this);
        if (notificationRequest != null) notificationRequest.setListener(this);
    }

    /**
     * Returns early when the bit already holds the requested value, so the listener hears only
     * real changes. Example: flags 1 with pressed true becomes 5 and onFlagsChanged(5) is called;
     * a second true call does nothing.
     */
    private void setNotificationPressed(boolean pressed) {
        if (isNotificationHistogramPressed() == pressed) {
            return;
        }
        if (pressed) {
            flags |= FLAX_NOTIFICATION;
        } else {
            flags &= ~FLAX_NOTIFICATION;
        }
        if (flagsListener != null) {
            flagsListener.onFlagsChanged(flags);
        }
    }

    /**
     * Same toggle-and-notify pattern for the pickup bit (2).
     */
    private void setPickupPressed(boolean pressed) {
        if (isPickupHistogramPressed() == pressed) {
            return;
        }
        if (pressed) {
            flags |= FLAX_PICKUP;
        } else {
            flags &= ~FLAX_PICKUP;
        }
        if (flagsListener != null) {
            flagsListener.onFlagsChanged(flags);
        }
    }

    /**
     * Same toggle-and-notify pattern for the usage bit (1).
     */
    private void setUsagePressed(boolean pressed) {
        if (isUsageHistogramPressed() == pressed) {
            return;
        }
        if (pressed) {
            flags |= FLAX_USAGE;
        } else {
            flags &= ~FLAX_USAGE;
        }
        if (flagsListener != null) {
            flagsListener.onFlagsChanged(flags);
        }
    }

    /**
     * Rows open details, and show an arrow, when the service reports version 8 or higher or when
     * debug logging is enabled for the MasterHealthFragment tag.
     */
    private boolean isDetailSupported() {
        return (ServiceGate.getVersion() >= 8) ||
                AppLog.isTagEnabled("MasterHealthFragment", AppLog.DEBUG);
    }

    /**
     * Total entries a list section holds; 0 for a null list and for any view type that is not a
     * list section.
     */
    public int getSectionCount(int viewType) {
        if (viewType == ITEM_APP_USAGE) {
            return appUsageLimitData == null ? 0 : appUsageLimitData.size();
        } else if (viewType == ITEM_CATEGORY_USAGE) {
            return categoryUsageLimitData == null ? 0 : categoryUsageLimitData.size();
        } else if (viewType == ITEM_APP_NOTIFICATION) {
            return packageStats == null ? 0 : packageStats.length;
        }
        return 0;
    }

    /**
     * How many entries of a list section are laid out now; other view types give 0.
     */
    public int getSectionShown(int viewType) {
        if (viewType == ITEM_APP_USAGE) {
            return appUsageShown;
        } else if (viewType == ITEM_CATEGORY_USAGE) {
            return categoryUsageShown;
        } else if (viewType == ITEM_APP_NOTIFICATION) {
            return packageNotificationShown;
        }
        return 0;
    }

    public long getUntilTime() {
        return untilTime;
    }

    protected String getUntilText() {
        return untilText;
    }

    /**
     * Returns the cached count rather than laying out again, so the count seen by RecyclerView
     * follows the last stored layout.
     */
    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Tests run in a fixed order: position 0 is the header, then dividers, titles and More rows,
     * then position 1, the pickup and notification histograms, and finally the three inclusive row
     * ranges. Absent rows hold -1 and never match, and anything unmatched falls back to the header
     * type.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ITEM_HEADER;
        }
        if (position == pickupDividerPos
                || position == categoryDividerPos
                || position == appUsageDividerPos
                || position == notificationDividerPos) {
            return ITEM_DIVIDER;
        }
        if (position == appUsageTitlePos
                || position == categoryTitlePos
                || position == pickupTitlePos
                || position == notificationTitlePos) {
            return ITEM_SECTION;
        }
        if (position == appUsageMorePos
                || position == categoryMorePos
                || position == appNotificationMorePos) {
            return ITEM_SPACER;
        }
        // Position 1 is fixed as the usage histogram because getItemCount2 always starts laying
        // out sections at 2.
        if (position == 1) {
            return ITEM_USAGE_HISTOGRAM;
        }

        if (position == pickupHistogramPos) {
            return ITEM_PICKUP;
        }

        if (position == notificationHistogramPos) {
            return ITEM_NOTIFICATION_HISTOGRAM;
        }

        // A section without rows has both bounds at -1, so no valid position falls inside its
        // range.
        if (position >= appUsageStartPos && position <= appUsageEndPos) {
            return ITEM_APP_USAGE;
        }
        if (position >= categoryStartPos && position <= categoryEndPos) {
            return ITEM_CATEGORY_USAGE;
        }

        if (position >= appNotificationStartPos && position <= appNotificationEndPos) {
            return ITEM_APP_NOTIFICATION;
        }
        return ITEM_HEADER;
    }

    /**
     * Inflates the layout for a view type; for the histogram types it also builds the histogram
     * view, links its pressed-bar listener to flags and inserts it as the wrapper's first child
     * filling the wrapper. Returns null for a null context or an unknown type, and a histogram
     * layout root must be a HistogramWrapper because it is cast.
     */
    public View inflateView(Context context, ViewGroup parent, int viewType) {
        if (context == null) {
            return null;
        }
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case ITEM_DIVIDER:
                view = inflater.inflate(R.layout.us_divider, parent, false);
                break;
            case ITEM_HEADER:
                view = inflater.inflate(R.layout.mz_list_title_text_and_line_item, parent, false);
                TextView subTitle = view.findViewById(R.id.sub_title);
                // The header reuses the section title layout but restyles its subtitle, using the
                // adapter's stored context for the style.
                subTitle.setTextAppearance(this.context, R.style.Widget_Flyme_List_Setting_SingleList_Title);
                break;
            case ITEM_SECTION:
                view = inflater.inflate(R.layout.mz_list_title_text_and_line_item, parent, false);
                break;
            case ITEM_APP_USAGE:
                // At a font scale of 1.18 or more a larger-font row layout is inflated instead.
                if (context.getResources().getConfiguration().fontScale >= 1.18f) {
                    view = inflater.inflate(R.layout.us_app_usage_item_big_font, parent, false);
                } else {
                    view = inflater.inflate(R.layout.us_app_usage_item, parent, false);
                }
                View arrow = view.findViewById(R.id.arrow);
                // The arrow shows only when rows can open details: on supported service versions,
                // with debug logging, or in the family subclass.
                if (isDetailSupported() || (this instanceof FamilyUsageStatisticAdapter)) {
                    arrow.setVisibility(View.VISIBLE);
                } else {
                    arrow.setVisibility(View.GONE);
                }
                break;
            case ITEM_CATEGORY_USAGE:
                if (context.getResources().getConfiguration().fontScale >= 1.18f) {
                    view = inflater.inflate(R.layout.us_app_usage_item_big_font, parent, false);
                } else {
                    view = inflater.inflate(R.layout.us_app_usage_item, parent, false);
                }
                View ca = view.findViewById(R.id.arrow);
                if (isDetailSupported() || (this instanceof FamilyUsageStatisticAdapter)) {
                    ca.setVisibility(View.VISIBLE);
                } else {
                    ca.setVisibility(View.GONE);
                }
                break;
            case ITEM_SPACER:
                view = inflater.inflate(R.layout.us_more_item_layout, parent, false);
                break;
            case ITEM_USAGE_HISTOGRAM:
                // Subclasses may swap this layout through getUsageDetailLayout.
                view = inflater.inflate(getUsageDetailLayout(), parent, false);
                TextView tv = view.findViewById(R.id.primary_text);
                TextView ts = view.findViewById(R.id.secondary_text);
                TextView tt = view.findViewById(R.id.tertiary_text);

                // Each header text view is optional in the layout; present ones are capped at 1.44
                // font scale.
                if (tv != null) {
                    TextSizeUtil.applyMaxFontScale(1.44f, tv);
                }

                if (ts != null) {
                    TextSizeUtil.applyMaxFontScale(1.44f, ts);
                }

                if (tt != null) {
                    TextSizeUtil.applyMaxFontScale(1.44f, tt);
                }
                // A new histogram is created per inflation and overwrites the field, so the field
                // refers to the most recently inflated usage histogram.
                usingTimeHistogram = createUsingTimeHistogram(context);
                final HistogramWrapper usageWrapper = (HistogramWrapper) view;
                usingTimeHistogram.setOnPressedHistogramBarChangedListener((index, level) -> onUsageHistogramPressed(usageWrapper, index, level));
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // Index 0 places the histogram beneath the wrapper's existing children.
                usageWrapper.addView(usingTimeHistogram, 0, lp);
                break;
            case ITEM_APP_NOTIFICATION:
                view = inflater.inflate(R.layout.us_app_notification_item, parent, false);
                break;
            case ITEM_NOTIFICATION_HISTOGRAM:
                view = inflater.inflate(getNotificationDetailLayout(), parent, false);
                TextView tv1 = view.findViewById(R.id.primary_text);
                TextView ts1 = view.findViewById(R.id.secondary_text);
                TextView tt1 = view.findViewById(R.id.tertiary_text);
                if (tv1 != null) {
                    TextSizeUtil.applyMaxFontScale(1.44f, tv1);
                }

                if (ts1 != null) {
                    TextSizeUtil.applyMaxFontScale(1.44f, ts1);
                }

                if (tt1 != null) {
                    TextSizeUtil.applyMaxFontScale(1.44f, tt1);
                }
                notificationHistogram = createNotificationHistogram(context);
                final HistogramWrapper notificationWrapper = (HistogramWrapper) view;
                notificationHistogram.setOnPressedHistogramBarChangedListener((index, count) -> onNotificationHistogramPressed(notificationWrapper, index, count));
                FrameLayout.LayoutParams nlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                notificationWrapper.addView(notificationHistogram, 0, nlp);
                break;
            case ITEM_PICKUP:
                view = inflater.inflate(getPickupDetailLayout(), parent, false);
                TextView tv2 = view.findViewById(R.id.primary_text);
                TextView ts2 = view.findViewById(R.id.secondary_text);
                TextView tt2 = view.findViewById(R.id.tertiary_text);
                if (tv2 != null) {
                    TextSizeUtil.applyMaxFontScale(1.44f, tv2);
                }

                if (ts2 != null) {
                    TextSizeUtil.applyMaxFontScale(1.44f, ts2);
                }

                if (tt2 != null) {
                    TextSizeUtil.applyMaxFontScale(1.44f, tt2);
                }
                pickupHistogram = createPickupHistogram(context);
                final HistogramWrapper pickupWrapper = (HistogramWrapper) view;
                pickupHistogram.setOnPressedHistogramBarChangedListener((index, count) -> onPickupHistogramPressed(pickupWrapper, index, count));
                FrameLayout.LayoutParams plp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                pickupWrapper.addView(pickupHistogram, 0, plp);
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * Stores and sorts the package counts, chooses how many rows show, records the maximum and
     * lays out every section again before a full refresh; null or empty input leaves the section
     * with no package rows.
     */
    public void onPackageStatsLoaded(PackageNotificationTimesStats[] stats) {
        packageStats = stats;
        if (packageStats == null || packageStats.length == 0) {
            packageNotificationShown = 0;
            packageNotificationMax = 0;
            itemCount = getItemCount2();
            notifyDataSetChanged();
            return;
        }

        // Sorts the caller's array in place by descending count: for counts 3 and 9 the comparator
        // returns 6, so 9 comes first.
        Arrays.sort(packageStats, (o1, o2) -> o2.getNotificationTimes() - o1.getNotificationTimes());
        // A shown count of 5 or less becomes at most 5; a larger one, left by expandSection,
        // becomes the full length so the section stays expanded. Example: 8 packages and shown 0
        // give 5; shown 12 and 8 packages give 8.
        if (packageNotificationShown <= 5) {
            packageNotificationShown = packageStats.length < 5 ? packageStats.length : 5;
        } else {
            packageNotificationShown = packageStats.length;
        }
        packageNotificationMax = maxPackageNotificationTimes(packageStats);
        itemCount = getItemCount2();
        notifyDataSetChanged();
    }

    /**
     * Stores the list after filterAppUsageList, sorts it with AppUsageComparator, chooses the
     * shown count, records the maximum and lays out again; the sort reorders the caller's own
     * list.
     */
    public void setAppUsageLimitData(List<AppUsageLimitData> limitData) {
        appUsageLimitData = filterAppUsageList(limitData);
        if (appUsageLimitData == null || appUsageLimitData.size() == 0) {
            appUsageShown = 0;
            appUsageMax = 0;
            itemCount = getItemCount2();
            notifyDataSetChanged();
            return;
        }
        AppLog.d(TAG, "setAppUsageLimitData " + LogUtil.format(limitData));
        Collections.sort(appUsageLimitData, new AppUsageComparator());

        // The list is capped at 5 rows unless an earlier expand raised the shown count above 5. In
        // that case the previous count is kept, up to the list size.
        if (appUsageShown <= 5) {
            appUsageShown = appUsageLimitData.size() < 5 ? appUsageLimitData.size() : 5;
        } else if (appUsageShown > appUsageLimitData.size()) {
            appUsageShown = appUsageLimitData.size();
        }
        // The maximum covers the whole list so that revealing rows later does not change bar
        // lengths.
        appUsageMax = maxAppUsageTime(appUsageLimitData);
        int count = getItemCount2();
        notifyDataSetChanged();
        itemCount = count;
    }

    /**
     * Same flow as the app list, with a default of 3 rows and CategoryUsageComparator, whose name
     * tie-break needs the context.
     */
    public void setCategoryUsageLimitData(List<CategoryUsageLimitData> limitData) {
        categoryUsageLimitData = limitData;
        if (categoryUsageLimitData == null || categoryUsageLimitData.size() == 0) {
            categoryUsageShown = 0;
            categoryUsageMax = 0;
            itemCount = getItemCount2();
            notifyDataSetChanged();
            return;
        }
        Collections.sort(categoryUsageLimitData, new CategoryUsageComparator(context));
        // Shown counts of 3 or less become at most 3; a larger one means the section was expanded,
        // so every category shows. Example: 7 categories and shown 0 give 3.
        if (categoryUsageShown <= 3) {
            categoryUsageShown = categoryUsageLimitData.size() < 3 ? categoryUsageLimitData.size() : 3;
        } else {
            categoryUsageShown = categoryUsageLimitData.size();
        }
        categoryUsageMax = maxCategoryUsageTime(categoryUsageLimitData);
        itemCount = getItemCount2();
        notifyDataSetChanged();
    }


    /**
     * Single listener for all three loaders; each result goes to the Value callback passed with
     * its load, and the complete flag does not change the handling.
     */
    @Override
    public void onRequestResult(boolean complete, Object data, Value callback) {
        // App name callbacks only take the label of a loaded notification entry
        if (callback instanceof UsingTimeTextCallback && data instanceof NotificationData) {
            callback.setValue(((NotificationData) data).label);
        } else {
            callback.setValue(data);
        }
    }


    public void setStatsCallback(StatsCallback statsCallback) {
        this.statsCallback = statsCallback;
    }

    public void setFlagsListener(FlagsListener flagsListener) {
        this.flagsListener = flagsListener;
    }


    /**
     * Recomputes the view type from the position and binds by type; each branch checks the holder
     * class first, so a holder of another class is left untouched. List rows turn the position
     * into an index by subtracting their section's start, so with appUsageStartPos 8, position 10
     * binds appUsageLimitData.get(2).
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case ITEM_HEADER:
                if (holder instanceof TitleHolder) {
                    TitleHolder titleHolder = (TitleHolder) holder;
                    titleHolder.setTitle(R.string.us_usage_time);
                    titleHolder.setSubtitle(getUntilText());
                }
                break;
            case ITEM_SECTION:
                if (holder instanceof SectionHolder) {
                    // One holder type serves four section titles; the position decides which
                    // string is shown.
                    if (position == appUsageTitlePos) {
                        ((SectionHolder) holder).setTitle(R.string.us_most_frequently_used_app);
                    } else if (position == categoryTitlePos) {
                        ((SectionHolder) holder).setTitle(R.string.us_most_frequently_used_category);
                    } else if (position == pickupTitlePos) {
                        ((SectionHolder) holder).setTitle(R.string.us_take_up_phone);
                    } else if (position == notificationTitlePos) {
                        ((SectionHolder) holder).setTitle(R.string.us_receive_notification);
                    }
                }
                break;
            case ITEM_DIVIDER:
                break;
            case ITEM_SPACER:
                // Which section a More row belongs to depends on the current layout, so its click
                // listener is set again on every bind.
                if (holder instanceof SpacerHolder) {
                    if (position == appUsageMorePos) {
                        holder.itemView.setOnClickListener(this::onAppUsageMoreClick);
                    } else if (position == categoryMorePos) {
                        holder.itemView.setOnClickListener(this::onCategoryMoreClick);
                    } else if (position == appNotificationMorePos) {
                        holder.itemView.setOnClickListener(this::onAppNotificationMoreClick);
                    }
                }
                break;
            case ITEM_APP_USAGE:
                if (holder instanceof AppUsageHolder) {
                    AppUsageHolder appUsageHolder = (AppUsageHolder) holder;
                    int appIndex = position - appUsageStartPos;
                    AppUsageLimitData packageData = appUsageLimitData.get(appIndex);
                    appUsageHolder.bind(packageData);
                }
                break;
            case ITEM_APP_NOTIFICATION:
                if (holder instanceof AppNotificationHolder) {
                    AppNotificationHolder appNotificationHolder = (AppNotificationHolder) holder;
                    int appIndex = position - appNotificationStartPos;
                    PackageNotificationTimesStats pts = packageStats[appIndex];
                    appNotificationHolder.bind(pts);
                }
                break;
            case ITEM_CATEGORY_USAGE:
                if (holder instanceof CategoryUsageHolder) {
                    CategoryUsageHolder categoryUsageHolder = (CategoryUsageHolder) holder;
                    int categoryIndex = position - categoryStartPos;
                    CategoryUsageLimitData categoryData = categoryUsageLimitData.get(categoryIndex);
                    categoryUsageHolder.bind(categoryData);
                }
                break;
            case ITEM_USAGE_HISTOGRAM:
                if (holder instanceof UsingTimeHistogramViewHolder) {
                    UsingTimeHistogramViewHolder uh = (UsingTimeHistogramViewHolder) holder;
                    uh.bind(usingTimeStats);
                }
                break;
            case ITEM_NOTIFICATION_HISTOGRAM:
                if (holder instanceof NotificationHistogramViewHolder) {
                    NotificationHistogramViewHolder nh = (NotificationHistogramViewHolder) holder;
                    nh.bind(notificationTimesStats);
                }
                break;
            case ITEM_PICKUP:
                if (holder instanceof PickupHistogramViewHolder) {
                    PickupHistogramViewHolder ph = (PickupHistogramViewHolder) holder;
                    ph.bind(pickupTimesStats);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Delegates to buildViewHolder, which returns null when nothing could be inflated.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    /**
     * On ACTION_UP (action value 1) clears the usage histogram's pressed bar; returning false lets
     * the touch continue to other handlers.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == 1) {
            if (usingTimeHistogram != null) {
                usingTimeHistogram.clearPressedBar();
            }
        }
        return false;
    }

    public void setPairCallback(PairCallback pairCallback) {
        this.pairCallback = pairCallback;
    }

    /**
     * Stores the time and builds the header subtitle from the us_until string with the formatted
     * time; the text appears on the next header bind.
     */
    public void setUntilTime(long untilTime) {
        this.untilTime = untilTime;
        String content = context.getString(R.string.us_until, TimeFormatUtil.formatUpdateTime(context, untilTime));
        setUntilText(content);
    }

    protected void setUntilText(String untilText) {
        this.untilText = untilText;
    }

    /**
     * Runs at ON_DESTROY once the adapter is added as an observer of a lifecycle, releasing each
     * loader.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void releaseLoaders() {
        if (iconRequest != null) iconRequest.release();
        if (textRequest != null) textRequest.release();
        if (notificationRequest != null) notificationRequest.release();
    }

    /**
     * Also at ON_DESTROY: clears the app shown count so the next data load starts collapsed at
     * five rows.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void resetAppUsage() {
        appUsageShown = 0;
    }

    /**
     * Lays out the sections that follow the header (0) and the usage histogram (1)
     * and returns the resulting item count.
     */
    protected int getItemCount2() {
        // Each layout step starts where the previous one ended. Example: 4 categories (3 shown), 2
        // apps and 6 packages (5 shown) give category rows 2 to 7 with More at 7, app rows 8 to
        // 11, pickup rows 12 to 14, notification rows 15 to 23 with More at 23, and a count of 24.
        int count = 2;
        count = layoutCategoryUsage(count);
        count = layoutAppUsage(count);
        count = layoutPickups(count);
        return layoutNotifications(count);
    }

    /**
     * Divider, title and histogram are always laid out; package rows and a More row follow only
     * when stats exist. Returns the position just past the last row, which becomes the item count.
     */
    protected int layoutNotifications(int count) {
        int sectionCount = getSectionCount(ITEM_APP_NOTIFICATION);
        int showingCount = getSectionShown(ITEM_APP_NOTIFICATION);
        boolean notificationHasMore = hasMoreItems(ITEM_APP_NOTIFICATION);
        notificationDividerPos = count;
        int total = count;
        notificationTitlePos = total + 1;
        notificationHistogramPos = total + 2;
        total += 3;
        if (sectionCount <= 0) {
            appNotificationStartPos = RecyclerView.NO_POSITION;
            appNotificationEndPos = RecyclerView.NO_POSITION;
            appNotificationMorePos = RecyclerView.NO_POSITION;
        } else {
            appNotificationStartPos = total;
            // Adding showingCount - 1 lands on the last row, since the start row is already
            // counted.
            total += showingCount - 1;
            appNotificationEndPos = total;
            appNotificationMorePos = notificationHasMore ? ++total : RecyclerView.NO_POSITION;
            // Both branches step one past the last row used, the More row or the last entry, so
            // the result is the next free position.
            total = notificationHasMore ? ++total : ++total;
        }
        return total;
    }

    /**
     * With no entries the whole section, divider and title included, is absent and count passes
     * through unchanged; otherwise the divider, title, shown rows and an optional More row follow
     * in that order.
     */
    protected int layoutAppUsage(int count) {
        int sectionCount = getSectionCount(ITEM_APP_USAGE);
        int showingCount = getSectionShown(ITEM_APP_USAGE);
        boolean appUsageHasMore = hasMoreItems(ITEM_APP_USAGE);
        int total = count;
        if (sectionCount <= 0) {
            appUsageDividerPos = RecyclerView.NO_POSITION;
            appUsageTitlePos = RecyclerView.NO_POSITION;
            appUsageStartPos = RecyclerView.NO_POSITION;
            appUsageEndPos = RecyclerView.NO_POSITION;
            appUsageMorePos = RecyclerView.NO_POSITION;
        } else {
            appUsageDividerPos = total;
            appUsageTitlePos = ++total;
            appUsageStartPos = ++total;
            // Adding showingCount - 1 lands on the last app row. Example: start 10 with 2 shown
            // gives end 11.
            total += showingCount - 1;
            appUsageEndPos = total;
            appUsageMorePos = appUsageHasMore ? ++total : RecyclerView.NO_POSITION;
            // Both branches step one past the last row used, giving the position where the pickup
            // section begins.
            total = appUsageHasMore ? ++total : ++total;
        }
        return total;
    }

    /**
     * Same layout as the app section, placed first after the usage histogram. Example: count 2
     * with 3 of 4 categories shown gives divider 2, title 3, rows 4 to 6, More 7 and returns 8.
     */
    protected int layoutCategoryUsage(int count) {
        int sectionCount = getSectionCount(ITEM_CATEGORY_USAGE);
        int showingCount = getSectionShown(ITEM_CATEGORY_USAGE);
        boolean categoryUsageHasMore = hasMoreItems(ITEM_CATEGORY_USAGE);
        int total = count;
        if (sectionCount <= 0) {
            categoryDividerPos = RecyclerView.NO_POSITION;
            categoryTitlePos = RecyclerView.NO_POSITION;
            categoryStartPos = RecyclerView.NO_POSITION;
            categoryEndPos = RecyclerView.NO_POSITION;
            categoryMorePos = RecyclerView.NO_POSITION;
        } else {
            categoryDividerPos = total;
            categoryTitlePos = ++total;
            categoryStartPos = ++total;
            total += showingCount - 1;
            categoryEndPos = total;
            categoryMorePos = categoryUsageHasMore ? ++total : RecyclerView.NO_POSITION;
            total = categoryUsageHasMore ? ++total : ++total;
        }
        return total;
    }

    /**
     * Refreshes only position 1, where the usage histogram always sits.
     */
    public void onUsingTimeStatsLoaded(UsingTimeStats[] stats) {
        this.usingTimeStats = stats;
        notifyItemChanged(1);
    }

    /**
     * Refreshes the notification histogram at its current laid-out position, which a layout pass
     * must already have set.
     */
    public void onNotificationStatsLoaded(NotificationTimesStats[] stats) {
        this.notificationTimesStats = stats;
        notifyItemChanged(notificationHistogramPos);
    }

    /**
     * Always takes three rows: divider at count, title at count + 1, histogram at count + 2, and
     * returns count + 3. Example: count 12 gives 12, 13 and 14 and returns 15.
     */
    protected int layoutPickups(int count) {
        pickupDividerPos = count;
        return (pickupHistogramPos = (pickupTitlePos = ++count) + 1) + 1;
    }

    public void onPickupStatsLoaded(PickupTimesStats[] stats) {
        this.pickupTimesStats = stats;
        notifyItemChanged(pickupHistogramPos);
    }

    /**
     * Pairs each view type with its holder; the three histogram holders come from subclass
     * factories. Returns null when inflation yields no view or the type is unknown.
     */
    RecyclerView.ViewHolder buildViewHolder(ViewGroup parent, int type) {
        View view = inflateView(parent.getContext(), parent, type);
        RecyclerView.ViewHolder vh = null;
        if (view == null) {
            return null;
        }
        switch (type) {
            case ITEM_HEADER:
                vh = new TitleHolder(view);
                break;
            case ITEM_SECTION:
                vh = new SectionHolder(view);
                break;
            case ITEM_DIVIDER:
                vh = new EmptyHolder(view);
                break;
            case ITEM_APP_USAGE:
                vh = new AppUsageHolder(view);
                break;
            case ITEM_CATEGORY_USAGE:
                vh = new CategoryUsageHolder(view);
                break;
            case ITEM_SPACER:
                vh = new SpacerHolder(view);
                break;
            case ITEM_USAGE_HISTOGRAM:
                vh = createUsingTimeHolder(view);
                break;
            case ITEM_APP_NOTIFICATION:
                vh = new AppNotificationHolder(view);
                break;
            case ITEM_NOTIFICATION_HISTOGRAM:
                vh = createNotificationHolder(view);
                break;
            case ITEM_PICKUP:
                vh = createPickupHolder(view);
                break;
            default:
                break;
        }
        return vh;
    }

    /**
     * Subclass hooks: each histogram type needs a holder built around its inflated wrapper and a
     * histogram view created in inflateView.
     */
    protected abstract PickupHistogramViewHolder createPickupHolder(View view);

    protected abstract BaseHistogramView createPickupHistogram(Context context);

    protected abstract NotificationHistogramViewHolder createNotificationHolder(View view);

    protected abstract BaseHistogramView createNotificationHistogram(Context context);

    protected abstract UsingTimeHistogramViewHolder createUsingTimeHolder(View view);

    protected abstract BaseHistogramView createUsingTimeHistogram(Context context);

    /**
     * Reveals hidden rows of one section. The old More position is saved before the layout
     * changes, because new rows are reported as inserted there and that slot is then marked
     * changed. Apps grow by at most ten per call, while categories and notifications reveal all
     * remaining entries at once.
     */
    public void expandSection(int viewType) {
        int insertStart = appUsageMorePos;
        int moreRangeStart = categoryMorePos;
        int moreNotificationRangeStart = appNotificationMorePos;
        if (!hasMoreItems(viewType)) {
            return;
        }
        if (viewType == ITEM_APP_USAGE) {
            // Example: 25 apps with 15 shown adds 10; hasMoreItems then turns false, so 9
            // insertions are reported, since the old More slot itself now holds an app row.
            int increase = appUsageLimitData.size() - appUsageShown > 10 ? 10 : appUsageLimitData.size() - appUsageShown;
            appUsageShown = appUsageShown + increase;
            itemCount = getItemCount2();
            notifyItemRangeInserted(insertStart, hasMoreItems(ITEM_APP_USAGE) ? increase : increase - 1);
            notifyItemChanged(insertStart);
        } else if (viewType == ITEM_CATEGORY_USAGE) {
            // The comparison with Integer.MAX_VALUE always selects the remaining count, so every
            // hidden category appears. Example: 7 categories with 3 shown adds 4 and reports 3
            // insertions.
            int increase = categoryUsageLimitData.size() - categoryUsageShown <= Integer.MAX_VALUE ? categoryUsageLimitData.size() - categoryUsageShown : Integer.MAX_VALUE;
            categoryUsageShown += increase;
            itemCount = getItemCount2();
            notifyItemRangeInserted(moreRangeStart, increase -1);
            notifyItemChanged(moreRangeStart);
        } else if (viewType == ITEM_APP_NOTIFICATION) {
            PackageNotificationTimesStats[] packages = packageStats;
            // Same rule for packages: every remaining entry is revealed at once.
            int increase = packages.length - packageNotificationShown <= Integer.MAX_VALUE ? packageStats.length - packageNotificationShown : Integer.MAX_VALUE;
            packageNotificationShown = packageNotificationShown + increase;
            itemCount = getItemCount2();
            notifyItemRangeInserted(moreNotificationRangeStart, increase - 1);
            notifyItemChanged(moreNotificationRangeStart);
        }
    }

    /**
     * True when a section holds entries beyond its shown count; false for a null list and for
     * types without a list.
     */
    public boolean hasMoreItems(int viewType) {
        if (viewType == ITEM_APP_USAGE) {
            if (appUsageLimitData == null) {
                return false;
            }

            return appUsageShown >= appUsageLimitData.size() ? false : true;
        } else if (viewType == ITEM_CATEGORY_USAGE) {
            if (categoryUsageLimitData == null) {
                return false;
            }
            return categoryUsageShown >= categoryUsageLimitData.size() ? false : true;
        } else if (viewType == ITEM_APP_NOTIFICATION) {
            if (packageStats == null) {
                return false;
            }
            return packageNotificationShown >= packageStats.length ? false : true;
        }
        return false;
    }


    /**
     * Row for one app: icon and label load asynchronously through callbacks kept per holder, while
     * the progress bar, duration text and limit status come straight from the entry.
     */
    class AppUsageHolder extends RecyclerView.ViewHolder {

        ImageView icon;

        TextView appName;

        TextView limit;

        View space;

        TextView description;

        ProgressBar progress;

        AppIconCallback callback;

        UsingTimeTextCallback text;

        /**
         * Package of the bound entry, read by UsingTimeTextCallback when the row is clicked.
         */
        String packageName;

        AppUsageHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            appName = itemView.findViewById(R.id.app_name);
            progress = itemView.findViewById(R.id.progress);
            description = itemView.findViewById(R.id.des);
            limit = itemView.findViewById(R.id.limit);
            space = itemView.findViewById(R.id.space);
        }

        /**
         * Reuses the holder's two callbacks and points them at this holder's views again, so a
         * recycled holder keeps a single callback of each kind.
         */
        void bind(AppUsageLimitData data) {
            if (callback == null) {
                callback = new AppIconCallback();
            }

            if (text == null) {
                text = new UsingTimeTextCallback();
            }
            callback.icon = icon;
            text.text = appName;
            text.holder = this;
            UsingTimeStats usingTime = data.getPackageUsingTimeStats();
            LimitInfo limitInfo = data.getPackageLimitInfo();
            PeriodLimitInfo periodLimit = data.getPeriodLimitInfo();

            // A missing stats object counts as zero time, and a limit of -1 stands for missing
            // limit info.
            long time = usingTime != null ? usingTime.getUsingTime() : 0;
            long limit = -1;
            if (limitInfo != null) {
                limit = limitInfo.getLimit(context);
            }
            // Status order: an enabled period limit shows the limited text; otherwise an enabled
            // package limit of 0 shows the first entry of the limit-time string array; otherwise
            // any enabled package limit shows the limited text; else there is no status.
            String statusMsg = null;
            if (periodLimit != null && periodLimit.isEnable()) {
                statusMsg = context.getString(R.string.fg_limited);
            } else if (limit == 0 && limitInfo != null && limitInfo.isEnable()) {
                statusMsg = context.getResources().getStringArray(R.array.us_package_limit_time_array)[0];
            } else if (limitInfo != null && limitInfo.isEnable()) {
                statusMsg = context.getString(R.string.fg_limited);
            }

            // A new key supplier per bind carries the package name to both the icon and the label
            // loader.
            StringSupplier supplier = new StringSupplier();
            supplier.value = data.getPackageName();
            packageName = supplier.value;
            if (iconRequest != null) iconRequest.load(supplier, callback);
            if (textRequest != null) textRequest.load(supplier, text);

            // Max and value are both rounded to minutes before the bar is set.
            progress.setMax(DateTimeUtils.roundToMinute(appUsageMax));
            progress.setValue(DateTimeUtils.roundToMinute(time));
            // The second setMinLength call, 4 dp, is the value left in effect.
            progress.setMinLength(progress.getResources().getDimensionPixelSize(R.dimen.us_app_item_progressbar_min_length));
            progress.setMinLength((int) com.meizu.common.util.DisplayUtil.dipToPx(4.0f, context));
            // Time is clamped to zero only for the duration text; the bar above has already
            // received the original value.
            if (time < 0) {
                time = 0;
            }
            description.setText(DateTimeUtils.formatDuration(description.getContext(), time));
            this.limit.setText(statusMsg);
            if (TextUtils.isEmpty(statusMsg)) {
                this.limit.setVisibility(View.GONE);
                this.space.setVisibility(View.VISIBLE);
            } else {
                this.limit.setVisibility(View.VISIBLE);
                this.space.setVisibility(View.GONE);
            }
            // This visibility call runs last, so with no status the limit view ends INVISIBLE
            // rather than GONE and keeps its space.
            this.limit.setVisibility(TextUtils.isEmpty(statusMsg) ? View.INVISIBLE : View.VISIBLE);


        }

    }

    /**
     * Row for one category; icon and name come from CategoryManager lookups by id, so nothing
     * loads asynchronously.
     */
    class CategoryUsageHolder extends RecyclerView.ViewHolder {

        ImageView icon;

        TextView name;

        ProgressBar progress;

        TextView description;

        TextView limit;

        View space;

        CategoryUsageHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.app_name);
            progress = itemView.findViewById(R.id.progress);
            description = itemView.findViewById(R.id.des);
            limit = itemView.findViewById(R.id.limit);
            space = itemView.findViewById(R.id.space);
        }

        /**
         * Reports the category id and its resolved name to the stats callback, when one is set.
         */
        private void onCategoryClicked(CategoryUsingTimeStats usingTimes, int stringId, View view) {
            if (statsCallback != null) {
                statsCallback.onResult(usingTimes.getCategoryId(), context.getString(stringId));
            }
        }

        /**
         * Returns without touching the views when the entry or its stats are null, so a recycled
         * row keeps its earlier content.
         */
        void bind(CategoryUsageLimitData data) {
            if (data == null) {
                return;
            }
            CategoryUsingTimeStats usingTimeStats = data.getCategoryUsingTimeStats();
            if (usingTimeStats != null) {
                int category = usingTimeStats.getCategoryId();
                int iconId = CategoryManager.getCategoryIcon(category);
                icon.setImageResource(iconId);
                int stringId = CategoryManager.getCategoryName(category);
                name.setText(stringId);
                long time = usingTimeStats.getUsingTime();
                progress.setMax(DateTimeUtils.roundToMinute(categoryUsageMax));
                progress.setValue(DateTimeUtils.roundToMinute(time));
                // The category bar's minimum length is 1 dp, shorter than the 4 dp used for app
                // rows.
                progress.setMinLength((int) com.meizu.common.util.DisplayUtil.dipToPx(1.0f, context));
                description.setText(DateTimeUtils.formatDuration(description.getContext(), usingTimeStats.getUsingTime()));
                LimitInfo limitInfo = data.getCategoryLimitInfo();
                PeriodLimitInfo periodLimit = data.getPeriodLimitInfo();
                long limit = -1;
                if (limitInfo != null) {
                    limit = limitInfo.getLimit(context);
                }
                String statusMsg = null;
                // Same status order as app rows: enabled period limit, then an enabled zero limit,
                // then any enabled limit.
                if (periodLimit != null && periodLimit.isEnable()) {
                    statusMsg = context.getString(R.string.fg_limited);
                } else if (limit == 0 && limitInfo != null && limitInfo.isEnable()) {
                    statusMsg = context.getResources().getStringArray(R.array.us_package_limit_time_array)[0];
                } else if (limitInfo != null && limitInfo.isEnable()) {
                    statusMsg = context.getString(R.string.fg_limited);
                }
                this.limit.setText(statusMsg);
                if (TextUtils.isEmpty(statusMsg)) {
                    this.limit.setVisibility(View.GONE);
                    this.space.setVisibility(View.VISIBLE);
                } else {
                    this.limit.setVisibility(View.VISIBLE);
                    this.space.setVisibility(View.GONE);
                }
                // The listener is set or cleared on every bind so a recycled row never keeps a
                // previous category's click target.
                if (isDetailSupported() || (BaseUsageStatisticsAdapter.this instanceof FamilyUsageStatisticAdapter)) {
                    itemView.setClickable(true);
                    itemView.setOnClickListener((view) -> onCategoryClicked(usingTimeStats, stringId, view));
                } else {
                    itemView.setClickable(false);
                    itemView.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Holds the title text of a section row.
     */
    class SectionHolder extends RecyclerView.ViewHolder {

        private TextView title;

        SectionHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.main_title);
        }

        void setTitle(int stringId) {
            title.setText(stringId);
        }
    }

    /**
     * Holder for divider rows, which need no binding.
     */
    class EmptyHolder extends RecyclerView.ViewHolder {

        EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Header row holding the main title and the until subtitle.
     */
    class TitleHolder extends RecyclerView.ViewHolder {

        private TextView mainTitle;

        private TextView subTitle;

        TitleHolder(View itemView) {
            super(itemView);
            mainTitle = itemView.findViewById(R.id.main_title);
            subTitle = itemView.findViewById(R.id.sub_title);
        }

        void setTitle(int stringId) {
            mainTitle.setText(stringId);
        }

        void setSubtitle(String text) {
            subTitle.setText(text);
        }
    }

    /**
     * Orders apps by descending using time, then entries with an active limit first, then
     * ascending by the sort key of their label, with empty keys last. Example: equal times where
     * only one app has an enabled period limit put that app first.
     */
    class AppUsageComparator implements Comparator<AppUsageLimitData> {
        @Override
        public int compare(AppUsageLimitData o1, AppUsageLimitData o2) {
            UsingTimeStats usingTimeStats1 = o1.getPackageUsingTimeStats();
            UsingTimeStats usingTimeStats2 = o2.getPackageUsingTimeStats();

            long usageDuration1 = usingTimeStats1 == null ? 0 : usingTimeStats1.getUsingTime();
            long usageDuration2 = usingTimeStats2 == null ? 0 : usingTimeStats2.getUsingTime();
            if (usageDuration1 == usageDuration2) {
                LimitInfo limitInfo1 = o1.getPackageLimitInfo();
                LimitInfo limitInfo2 = o2.getPackageLimitInfo();

                PeriodLimitInfo periodLimit1 = o1.getPeriodLimitInfo();
                PeriodLimitInfo periodLimit2 = o2.getPeriodLimitInfo();
                int v1 = 0;
                int v2 = 0;
                // A package limit counts as active only when present, enabled and not -1; an
                // enabled period limit also counts.
                if (limitInfo1 != null && limitInfo1.getLimit(context) != -1 && limitInfo1.isEnable()) {
                    v1 = 1;
                }
                if (limitInfo2 != null && limitInfo2.getLimit(context) != -1 && limitInfo2.isEnable()) {
                    v2 = 1;
                }

                if (periodLimit1 != null && periodLimit1.isEnable()) {
                    v1 = 1;
                }

                if (periodLimit2 != null && periodLimit2.isEnable()) {
                    v2 = 1;
                }
                if (v1 == v2) {
                    String appName1 = o1.getLabel();
                    String appName2 = o2.getLabel();

                    String s1 = SortKeyHelper.getInstance().getSortKey(appName1);
                    String s2 = SortKeyHelper.getInstance().getSortKey(appName2);
                    // Two empty sort keys compare equal; a single empty key sorts its entry after
                    // the other.
                    if (TextUtils.isEmpty(s1) && TextUtils.isEmpty(s2)) {
                        return 0;
                    }
                    if (TextUtils.isEmpty(s1)) {
                        AppLog.d(TAG, "o1 = " + o1.toString());
                        return 1;
                    }
                    if (TextUtils.isEmpty(s2)) {
                        AppLog.d(TAG, "o1 = " + o2.toString());
                        return -1;
                    }
                    return s1.compareTo(s2);
                } else {
                    return v2 - v1;
                }
            } else {
                // The time difference is cast to int before being returned.
                return (int) (usageDuration2 - usageDuration1);
            }
        }
    }

    /**
     * Same ordering as AppUsageComparator, but static with its own context; the tie-break uses the
     * category's resource name rather than a stored label.
     */
    static class CategoryUsageComparator implements Comparator<CategoryUsageLimitData> {

        private Context context;

        public CategoryUsageComparator(Context context) {
            this.context = context;
        }

        @Override
        public int compare(CategoryUsageLimitData o1, CategoryUsageLimitData o2) {
            UsingTimeStats usingTimeStats1 = o1.getCategoryUsingTimeStats();
            UsingTimeStats usingTimeStats2 = o2.getCategoryUsingTimeStats();

            long usageDuration1 = usingTimeStats1 == null ? 0 : usingTimeStats1.getUsingTime();
            long usageDuration2 = usingTimeStats2 == null ? 0 : usingTimeStats2.getUsingTime();
            if (usageDuration1 == usageDuration2) {
                LimitInfo limitInfo1 = o1.getCategoryLimitInfo();
                LimitInfo limitInfo2 = o2.getCategoryLimitInfo();

                PeriodLimitInfo periodLimit1 = o1.getPeriodLimitInfo();
                PeriodLimitInfo periodLimit2 = o2.getPeriodLimitInfo();
                int v1 = 0;
                int v2 = 0;
                if (limitInfo1 != null && limitInfo1.getLimit(context) != -1 && limitInfo1.isEnable()) {
                    v1 = 1;
                }
                if (limitInfo2 != null && limitInfo2.getLimit(context) != -1 && limitInfo2.isEnable()) {
                    v2 = 1;
                }

                if (periodLimit1 != null && periodLimit1.isEnable()) {
                    v1 = 1;
                }

                if (periodLimit2 != null && periodLimit2.isEnable()) {
                    v2 = 1;
                }
                if (v1 == v2) {
                    String appName1 = context.getString(CategoryManager.getCategoryName(o1.getCategoryId()));
                    String appName2 = context.getString(CategoryManager.getCategoryName(o2.getCategoryId()));

                    String s1 = SortKeyHelper.getInstance().getSortKey(appName1);
                    String s2 = SortKeyHelper.getInstance().getSortKey(appName2);
                    if (TextUtils.isEmpty(s1) && TextUtils.isEmpty(s2)) {
                        return 0;
                    }
                    if (TextUtils.isEmpty(s1)) {
                        AppLog.d(TAG, "o1 = " + o1.toString());
                        return 1;
                    }
                    if (TextUtils.isEmpty(s2)) {
                        AppLog.d(TAG, "o2 = " + o2.toString());
                        return -1;
                    }
                    return s1.compareTo(s2);
                } else {
                    return v2 - v1;
                }
            } else {
                return (int) (usageDuration2 - usageDuration1);
            }
        }
    }

    /**
     * Holder for More rows; the click listener is set in onBindViewHolder.
     */
    class SpacerHolder extends RecyclerView.ViewHolder {

        SpacerHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives an app label from a loader, or the label taken from NotificationData in
     * onRequestResult, shows it, and then makes the app row clickable.
     */
    class UsingTimeTextCallback implements Value<String> {

        TextView text;

        RecyclerView.ViewHolder holder;

        /**
         * Shows a loading text while the label is pending.
         */
        @Override
        public void showLoading() {
            text.setText(R.string.fg_ui_loading);
        }

        /**
         * Sends the holder's package name with the loaded label to the pair callback; the cast
         * holds because setValue attaches this handler only to AppUsageHolder rows.
         */
        private void onUsingTimeClicked(String title, View view) {
            if (pairCallback != null) {
                pairCallback.onPair(((AppUsageHolder) holder).packageName, title);
            }
        }

        /**
         * The click listener is attached here rather than in bind, so a row becomes clickable only
         * once its label has arrived.
         */
        @Override
        public void setValue(String s) {
            text.setText(s);
            if (holder instanceof AppUsageHolder) {
                if (isDetailSupported() || (BaseUsageStatisticsAdapter.this instanceof FamilyUsageStatisticAdapter)) {
                    holder.itemView.setClickable(true);
                    holder.itemView.setOnClickListener((view) -> onUsingTimeClicked(s, view));
                } else {
                    holder.itemView.setClickable(false);
                    holder.itemView.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Shows the default app icon while loading and whenever the loader yields null.
     */
    static class AppIconCallback implements Value<Drawable> {

        ImageView icon;

        @Override
        public void showLoading() {
            icon.setImageResource(R.drawable.us_ic_default_app);
        }

        @Override
        public void setValue(Drawable o) {
            if (o == null) {
                icon.setImageResource(R.drawable.us_ic_default_app);
            } else {
                icon.setImageDrawable(o);
            }
        }
    }

    /**
     * Row for one app's notification count; its label and click target come from
     * notificationRequest.
     */
    class AppNotificationHolder extends RecyclerView.ViewHolder {

        ImageView icon;

        TextView appName;

        TextView description;

        ProgressBar progress;

        AppIconCallback callback;

        NotificationTextCallback text;

        String packageName;

        AppNotificationHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            appName = itemView.findViewById(R.id.app_name);
            progress = itemView.findViewById(R.id.progress);
            description = itemView.findViewById(R.id.des);
        }

        /**
         * With null stats only the callbacks are repointed, and the views keep their earlier
         * content. The bar uses raw counts against packageNotificationMax, with no rounding.
         */
        void bind(PackageNotificationTimesStats stats) {
            if (callback == null) {
                callback = new AppIconCallback();
            }

            if (text == null) {
                text = new NotificationTextCallback();
            }
            callback.icon = icon;
            text.text = appName;
            text.holder = this;

            if (stats != null) {
                StringSupplier supplier = new StringSupplier();
                supplier.value = stats.getPackageName();
                packageName = supplier.value;
                if (iconRequest != null) iconRequest.load(supplier, callback);
                if (notificationRequest != null) notificationRequest.load(supplier, text);
                long times = stats.getNotificationTimes();
                progress.setMax(packageNotificationMax);
                progress.setValue(times);
                progress.setMinLength(progress.getResources().getDimensionPixelSize(R.dimen.us_app_item_progressbar_min_length));
                // The count is formatted into the us_times_t string.
                description.setText(context.getString(R.string.us_times_t, times));
            }
        }
    }

    /**
     * Key source handed to a loader; returns the package name stored in value.
     */
    static class StringSupplier implements KeySource<String> {

        String value;

        @Override
        public String get() {
            return value;
        }
    }

    /**
     * Receives the NotificationData for a notification row, shows its label, and opens that app's
     * notification settings on click.
     */
    class NotificationTextCallback implements Value<NotificationData> {

        TextView text;

        RecyclerView.ViewHolder holder;

        /**
         * Combines the holder's package name with the uid and label from the loaded data.
         */
        private void onNotificationClicked(NotificationData data, View view) {
            AppNotificationHolder appNotificationHolder = (AppNotificationHolder) holder;
            AppNotificationSettings.openAppNotificationSettings(context, appNotificationHolder.packageName, data.uid, data.label);
        }

        @Override
        public void setValue(NotificationData data) {
            text.setText(data.label);
            if (holder instanceof AppNotificationHolder) {
                holder.itemView.setOnClickListener((view) -> onNotificationClicked(data, view));
            }
        }

        @Override
        public void showLoading() {

        }

    }

    /**
     * Told the full flags value after any histogram's pressed bit changes.
     */
    public interface FlagsListener {
        void onFlagsChanged(int flags);
    }

    /**
     * Layout hooks for the three histogram rows; each root must be a HistogramWrapper because
     * inflateView casts it.
     */
    protected int getNotificationDetailLayout() {
        return R.layout.us_notification_detail_layout;
    }

    protected int getPickupDetailLayout() {
        return R.layout.us_pickup_detail_layout;
    }

    protected int getUsageDetailLayout() {
        return R.layout.us_usage_detail_layout;
    }

    /**
     * Returns the list as given, so setAppUsageLimitData keeps and sorts the caller's own list.
     */
    private List<AppUsageLimitData> filterAppUsageList(List<AppUsageLimitData> appUsageData) {
        return appUsageData;
    }
}
