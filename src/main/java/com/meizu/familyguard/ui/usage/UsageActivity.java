package com.meizu.familyguard.ui.usage;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.flyme.policy.sdk.LimitSource;
import com.meizu.flyme.policy.sdk.LocalLimitDataSource;
import com.meizu.flyme.policy.sdk.RemoteLimitDataSource;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        proxy = getIntent().getIntExtra(EXTRA_PROXY, 0);
        relationId = getIntent().getLongExtra(EXTRA_RELATION_ID, -1L);
        listView = new RecyclerView(this);
        listView.setLayoutManager(new LinearLayoutManager(this));
        setContentView(listView);
    }

    /** The own phone reads the wellbeing service; a related member reads the synced caches. */
    protected LimitSource createSource() {
        if (proxy == 0) {
            return new LocalLimitDataSource(getApplicationContext());
        }
        RemoteLimitDataSource source = new RemoteLimitDataSource(relationId);
        source.init();
        return source;
    }
}
