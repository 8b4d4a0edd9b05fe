/*
 * Category version of the limit screen. It reads the category id, proxy type and relation id from
 * its arguments, builds a local or a relation-bound remote limit source, and hands both to a
 * CategoryLimitProxyViewModel used as the store. Beyond the base screen, it loads the category
 * when the service connects and lists the category's packages as rows. Two requests supply each
 * row's icon and label, report back through onRequestResult, and are cancelled and released in
 * onDestroy.
 */
package com.meizu.familyguard.ui.limit;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceCategory;

import com.meizu.digitalwellbeing.server.data.Category;
import com.meizu.familyguard.ui.widget.PackagePreference;
import com.meizu.familyguard.ui.widget.TitleBarScrollHelper;
import com.meizu.flyme.policy.sdk.Cache;
import com.meizu.flyme.policy.sdk.DrawableCache;
import com.meizu.flyme.policy.sdk.IconRequest;
import com.meizu.flyme.policy.sdk.LabelCache;
import com.meizu.flyme.policy.sdk.LimitSource;
import com.meizu.flyme.policy.sdk.LocalLimitDataSource;
import com.meizu.flyme.policy.sdk.RemoteIconRequest;
import com.meizu.flyme.policy.sdk.RemoteLabelRequest;
import com.meizu.flyme.policy.sdk.RemoteLimitDataSource;
import com.meizu.flyme.policy.sdk.Request;
import com.meizu.flyme.policy.sdk.RequestListener;
import com.meizu.flyme.policy.sdk.TextRequest;
import com.meizu.flyme.policy.sdk.Value;
import com.meizu.flyme.policy.sdk.WrappedResult;
import com.meizu.sceneinfo.R;

import java.util.List;

import flyme.support.v7.app.AppCompatActivity;

public class CategoryLimitFragment extends BaseLimitFragment implements RequestListener {
    /**
     * Proxy 0 selects local data and requests; any other value selects the remote ones bound to
     * relationId.
     */
    private int proxyType;
    private long relationId;
    private int categoryId;

    private Request primaryPresenter;
    private Request secondaryPresenter;
    private Cache dataSource;

    private TitleBarScrollHelper toolbarBinder;

    /**
     * Fills the package category only while it is empty, so later category updates are ignored and
     * rows are never duplicated. The summary shows the package count.
     */
    private void bindCategoryPackages(Category category) {
        List<String> packages = category.getPackages();
        PreferenceCategory preferenceCategory = (PreferenceCategory) getPreferenceScreen().findPreference("category_packages");
        if (preferenceCategory != null && preferenceCategory.getPreferenceCount() == 0) {
            for (String pkg : category.getPackages()) {
                PackagePreference packagePreference = new PackagePreference(getContext(), primaryPresenter, secondaryPresenter);
                packagePreference.setPackageName(pkg);
                preferenceCategory.addPreference(packagePreference);
            }
            preferenceCategory.setSummary(getString(R.string.us_app_count, packages.size()));
        }
    }

    /**
     * Called from the base onCreate. ViewModelProvider scopes the model to this fragment, so a
     * recreated fragment gets the same instance, and initController runs again with a new source.
     */
    protected PackageLimitStore createViewModel(Bundle arguments) {
        categoryId = arguments.getInt("categoryId", 0);
        proxyType = arguments.getInt("proxy", 0);
        relationId = arguments.getLong("relationId", -1);
        LimitSource source;
        if (proxyType == 0) {
            source = new LocalLimitDataSource(getContext());
        } else {
            source = new RemoteLimitDataSource(relationId);
            // Only the remote source is initialised here.
            source.init();
        }
        CategoryLimitProxyViewModel vm = new ViewModelProvider(this).get(CategoryLimitProxyViewModel.class);
        vm.initController(categoryId, source);
        return vm;
    }

    /**
     * Runs the base load first, then loads the category data that feeds bindCategoryPackages.
     */
    protected void onLoadingChanged(boolean isLoading) {
        super.onLoadingChanged(isLoading);
        if (isLoading && viewModel != null) {
            ((CategoryLimitProxyViewModel) viewModel).loadCategory(categoryId);
        }
    }

    protected int getPreferenceXml() {
        return R.xml.us_category_limit_preferences;
    }

    /**
     * In the local case the icon request uses the dataSource cache field; in the remote case each
     * request gets its own cache. Both requests report to this fragment.
     */
    protected void initPresenters(Context context) {
        dataSource = new DrawableCache();
        if (proxyType == 0) {
            secondaryPresenter = new TextRequest(null);
            primaryPresenter = new IconRequest(dataSource);
        } else {
            primaryPresenter = new RemoteIconRequest(new DrawableCache(), relationId);
            secondaryPresenter = new RemoteLabelRequest(new LabelCache());
        }
        if (primaryPresenter != null) {
            primaryPresenter.setListener(this);
        }
        if (secondaryPresenter != null) {
            secondaryPresenter.setListener(this);
        }
    }

    @Override
    public void onRequestResult(boolean isOnlyDealWithInner, Object data, Value value) {
        if (data instanceof WrappedResult) {
            WrappedResult dataSourceWrapper = (WrappedResult) data;
            value.setValue(dataSourceWrapper.value);
        } else {
            value.setValue(data);
        }
    }

    /**
     * The base onCreate must run first because it creates viewModel. The cast relies on
     * createViewModel returning CategoryLimitProxyViewModel. Presenters are built after relationId is set.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((CategoryLimitProxyViewModel) viewModel).getCategoriesLiveData().observe(this, category -> bindCategoryPackages(category));
        relationId = getArguments().getLong("relationId", -1);
        initPresenters(getContext());
    }

    /**
     * Cancels pending work before releasing each request.
     */
    public void onDestroy() {
        super.onDestroy();
        if (primaryPresenter != null) {
            primaryPresenter.cancel();
            primaryPresenter.release();
        }
        if (secondaryPresenter != null) {
            secondaryPresenter.cancel();
            secondaryPresenter.release();
        }
    }

    /**
     * Links list scrolling to the hosting activity's action bar; the host must be an
     * AppCompatActivity from this support library.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbarBinder = new TitleBarScrollHelper(getListView(), ((AppCompatActivity) getActivity()).getSupportActionBar());
        toolbarBinder.attachListeners();
    }
}
