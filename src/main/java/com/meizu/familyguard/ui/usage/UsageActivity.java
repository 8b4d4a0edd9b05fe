/*
 * Shows how much one phone was used, for today and for the last seven days, as two tabs over a
 * single RecyclerView. onCreate reads the proxy and relation id, builds the layout, then creates
 * one adapter per interval and binds each to its own view model. The control path for each
 * interval runs in this order: loading finishes, then queryLimits runs, then a non-null token
 * arrives, then onToken starts six queries, and each result feeds the adapter through its LiveData
 * observer. The two tabs share listView, and showTab swaps both its adapter and its touch
 * listener.
 */
package com.meizu.familyguard.ui.usage;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meizu.digitalwellbeing.server.data.DataToken;
import com.meizu.digitalwellbeing.server.data.UsageInterval;
import com.meizu.digitalwellbeing.server.data.UsingTimeStats;
import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.familyguard.ui.limit.CategoryLimitActivity;
import com.meizu.familyguard.ui.limit.PackageLimitActivity;
import com.meizu.flyme.policy.sdk.LimitSource;
import com.meizu.flyme.policy.sdk.LocalLimitDataSource;
import com.meizu.flyme.policy.sdk.RemoteLimitDataSource;
import com.meizu.sceneinfo.R;

/**
 * Usage statistics of this phone (extra "proxy" 0, from the limit notifications) or of a related
 * member's phone (proxy 1 and "relationId", from the parent's health card): today by hour and the
 * last 7 days by day.
 */
public class UsageActivity extends BaseActivity {
    public static final String EXTRA_PROXY = "proxy";
    public static final String EXTRA_RELATION_ID = "relationId";

    protected int proxy;
    protected long relationId;
    protected RecyclerView listView;
    protected BaseUsageStatisticsAdapter todayAdapter;
    protected BaseUsageStatisticsAdapter weekAdapter;
    private TextView todayTab;
    private TextView weekTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        proxy = getIntent().getIntExtra(EXTRA_PROXY, 0);
        // -1 stands for no relation. It is still passed to the limit screens when the proxy is 0.
        relationId = getIntent().getLongExtra(EXTRA_RELATION_ID, -1L);
        listView = new RecyclerView(this);
        listView.setLayoutManager(new LinearLayoutManager(this));
        setContentView(createContent());
        // Any nonzero proxy, not only 1, selects the family adapters.
        todayAdapter = proxy == 0 ? new TodayUsageStatisticsAdapter(this) : new FamilyTodayUSAdapter(this, relationId);
        weekAdapter = proxy == 0 ? new WeekUsageStatisticsAdapter(this) : new FamilyWeekUSAdapter(this, relationId);
        ViewModelProvider provider = new ViewModelProvider(this);
        // The keys "today" and "week" give two separate instances of the same view model class.
        // Under one key, both adapters would be fed by a single interval's LiveData.
        bind(provider.get("today", UsageViewModel.class), todayAdapter, UsageInterval.DAY);
        bind(provider.get("week", UsageViewModel.class), weekAdapter, UsageInterval.WEEK);
        // This must come after both adapters are assigned, or setAdapter would receive null. The
        // screen opens on the today tab.
        showTab(false);
    }

    /** Two tabs, today (by hour) and the last 7 days (by day), over the list of the chosen one. */
    private LinearLayout createContent() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabs = new LinearLayout(this);
        todayTab = createTab(R.string.us_today, false);
        weekTab = createTab(R.string.us_last_7_days, true);
        tabs.addView(todayTab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        tabs.addView(weekTab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(tabs);
        // A height of 0 with weight 1 lets the list fill whatever height the tab row leaves.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    private TextView createTab(int text, boolean week) {
        TextView tab = new TextView(this);
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        // Converts 12 dp to pixels. For example, at density 2.75 this gives round(33.0) = 33 px on
        // each side.
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        tab.setPadding(padding, padding, padding, padding);
        tab.setOnClickListener(v -> showTab(week));
        return tab;
    }

    protected void showTab(boolean week) {
        BaseUsageStatisticsAdapter adapter = week ? weekAdapter : todayAdapter;
        todayTab.setSelected(!week);
        weekTab.setSelected(week);
        todayTab.setAlpha(week ? 0.5f : 1f);
        weekTab.setAlpha(week ? 1f : 0.5f);
        // The adapter also serves as the list's touch listener, so touches always reach the
        // adapter being shown.
        listView.setOnTouchListener(adapter);
        listView.setAdapter(adapter);
    }

    /**
     * One view model (and one presenter) per interval: the presenter's LiveData hold one
     * interval's data. Once the source is connected the limits query runs; the own phone's
     * service answers it with a data token, and the token's queries fill the rest.
     */
    private void bind(UsageViewModel model, BaseUsageStatisticsAdapter adapter, UsageInterval interval) {
        // A view model kept across activity recreation already has its presenter, so this check
        // stops a second source from being created.
        if (!model.hasPresenter()) {
            model.setPresenter(createSource());
        }
        getLifecycle().addObserver(adapter);
        adapter.setPairCallback((packageName, label) ->
                PackageLimitActivity.startWithRelation(this, proxy, packageName, label, relationId));
        adapter.setStatsCallback((categoryId, label) ->
                CategoryLimitActivity.startWithRelation(this, proxy, categoryId, label, relationId));
        model.getCategoryUsageLimitData(this).observe(this, adapter::setCategoryUsageLimitData);
        model.getAppUsageLimitData(this).observe(this, adapter::setAppUsageLimitData);
        model.getUsingTimeStats().observe(this, stats -> onUsingTimeStats(adapter, stats));
        model.getPickupTimesStats().observe(this, adapter::onPickupStatsLoaded);
        model.getNotificationTimesStats().observe(this, adapter::onNotificationStatsLoaded);
        model.getPackageNotificationTimesStats().observe(this, adapter::onPackageStatsLoaded);
        model.getToken().observe(this, token -> onToken(model, adapter, interval, token));
        // A one-element array acts as a flag the lambda can change. The loading state may be
        // posted many times, but queryLimits runs only on the first false this activity sees.
        boolean[] asked = new boolean[1];
        model.getLoadingState().observe(this, loading -> {
            if (!loading && !asked[0]) {
                asked[0] = true;
                model.queryLimits(interval);
            }
        });
    }

    private void onToken(UsageViewModel model, BaseUsageStatisticsAdapter adapter, UsageInterval interval, DataToken token) {
        if (token == null) {
            // Before the limits query answers, or when no token is given, no usage queries run.
            return;
        }
        // The screen's time comes from the token. For a related member, onUsingTimeStats may later
        // replace it with the cache time.
        adapter.setUntilTime(token.getUpdateTime());
        model.queryDayUsage(this, interval, token);
        model.queryAppUsage(this, interval, token);
        model.queryCategoryUsage(interval, token);
        model.queryStats(interval, token);
        model.queryPickups(interval, token);
        model.queryPhoneUsage(interval, token);
    }

    /** The synced caches have no data token: their latest update time is the screen's time. */
    private void onUsingTimeStats(BaseUsageStatisticsAdapter adapter, UsingTimeStats[] stats) {
        // This takes the newest update time across the stats. For example, times 1000 and 2500
        // give 2500. Null or empty stats leave 0, which keeps the current until-time.
        long latest = 0;
        for (int i = 0; stats != null && i < stats.length; i++) {
            latest = Math.max(latest, stats[i].getUpdateTime());
        }
        // The own phone (proxy 0) keeps the token's time even when stats carry one.
        if (proxy != 0 && latest > 0) {
            adapter.setUntilTime(latest);
        }
        adapter.onUsingTimeStatsLoaded(stats);
    }

    /** The own phone reads the wellbeing service; a related member reads the synced caches. */
    protected LimitSource createSource() {
        if (proxy == 0) {
            // Only the application context is handed over, so a source kept by the view model
            // holds no reference to this activity.
            return new LocalLimitDataSource(getApplicationContext());
        }
        RemoteLimitDataSource source = new RemoteLimitDataSource(relationId);
        // init runs here, before the source is returned, for the remote source only.
        source.init();
        return source;
    }
}
