/*
 * ViewModel that owns a BaseUsagePresenter and relays calls to it. setPresenter picks the
 * presenter class from the type of LimitSource, and it must run before any query or getter, since
 * they all use the presenter field directly. Each query method schedules its presenter call on an
 * RxJava io thread and routes errors, RemoteException included, to ErrorConsumer. The getters
 * return the presenter's LiveData unchanged, and onCleared destroys the presenter and disposes
 * pending work.
 */
package com.meizu.familyguard.ui.usage;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.meizu.digitalwellbeing.server.data.DataToken;
import com.meizu.digitalwellbeing.server.data.NotificationTimesStats;
import com.meizu.digitalwellbeing.server.data.PackageNotificationTimesStats;
import com.meizu.digitalwellbeing.server.data.PickupTimesStats;
import com.meizu.digitalwellbeing.server.data.UsageInterval;
import com.meizu.digitalwellbeing.server.data.UsingTimeStats;
import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.flyme.policy.sdk.LimitSource;
import io.reactivex.schedulers.Schedulers;
import com.meizu.flyme.policy.sdk.ServiceConnector;

import java.util.List;

public class UsageViewModel extends AndroidViewModel implements UsageDataSource {
    /**
     * Null until setPresenter is called; hasPresenter lets callers check this before observing.
     */
    private BaseUsagePresenter presenter;
    /**
     * Holds the scheduling subscription of every query call; entries are removed only when the
     * ViewModel is cleared.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public UsageViewModel(Application app) {
        super(app);
    }

    public void setPresenter(LimitSource usageView) {
        // LiveData fetched before a second call to this method stays tied to the earlier
        // presenter.
        presenter = createPresenter(usageView);
    }

    public boolean hasPresenter() {
        return presenter != null;
    }

    private BaseUsagePresenter createPresenter(LimitSource usageView) {
        // A ServiceConnector source gets a DigitalWellbeingDataSource. Any other source goes to
        // ChildUsagePresenter, which requires a RemoteLimitDataSource.
        if (usageView instanceof ServiceConnector) {
            return new DigitalWellbeingDataSource(usageView);
        } else {
            return new ChildUsagePresenter(usageView);
        }
    }

    @Override
    public void queryDayUsage(Context context, UsageInterval interval, DataToken token) {
        // Completable.complete() subscribed on Schedulers.io() runs the action once on an io
        // thread, so the presenter call never blocks the caller. The run method's throws Exception
        // signature lets a RemoteException reach ErrorConsumer.
        disposables.add(Completable.complete()
                .subscribeOn(Schedulers.io())
                .subscribe(() -> runQueryDayUsage(context, interval, token), ErrorConsumer.instance()));
    }

    private void runQueryDayUsage(Context context, UsageInterval interval, DataToken token) throws Exception {
        presenter.queryDayUsage(context, interval, token);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        presenter.onDestroy();
        // Disposing cancels scheduled calls that have not started yet.
        disposables.dispose();
        disposables.clear();
    }

    /**
     * Returns the presenter's own LiveData, so observers registered here see whatever the
     * presenter posts.
     */
    public LiveData<List<AppUsageLimitData>> getAppUsageLimitData(Context context) {
        return presenter.getAppUsageLimitData(context);
    }

    public LiveData<List<CategoryUsageLimitData>> getCategoryUsageLimitData(Context context) {
        return presenter.getCategoryUsageLimitData(context);
    }
    public LiveData<NotificationTimesStats[]> getNotificationTimesStats() {
        return presenter.getNotificationTimesStats();
    }

    public LiveData<PackageNotificationTimesStats[]> getPackageNotificationTimesStats() {
        return presenter.getPackageNotificationTimesStats();
    }

    public LiveData<PickupTimesStats[]> getPickupTimesStats() {
        return presenter.getPickupTimesStats();
    }

    public LiveData<DataToken> getToken() {
        return presenter.getToken();
    }


    public LiveData<UsingTimeStats[]> getUsingTimeStats() {
        return presenter.getUsingTimeStats();
    }

    @Override
    public void queryCategoryUsage(UsageInterval interval, DataToken token) {
        disposables.add(Completable.complete()
                .subscribeOn(Schedulers.io())
                .subscribe(() -> runRefreshStats(interval, token), ErrorConsumer.instance()));
    }

    private void runRefreshStats(UsageInterval interval, DataToken token) throws Exception {
        presenter.queryCategoryUsage(interval, token);
    }

    @Override
    public void queryPhoneUsage(UsageInterval interval, DataToken token) {
        disposables.add(Completable.complete()
                .subscribeOn(Schedulers.io())
                .subscribe(() -> runLoadData(interval, token), ErrorConsumer.instance()));
    }

    private void runLoadData(UsageInterval interval, DataToken token) throws Exception {
        presenter.queryPhoneUsage(interval, token);
    }


    /**
     * Each call yields a fresh mapped LiveData from the presenter.
     */
    public LiveData<Boolean> getLoadingState() {
        return presenter.getLoadingState();
    }

    @Override
    public void queryAppUsage(Context context, UsageInterval interval, DataToken token) {
        disposables.add(Completable.complete()
                .subscribeOn(Schedulers.io())
                .subscribe(() -> runLoadDataWithContext(context, interval, token), ErrorConsumer.instance()));
    }

    private void runLoadDataWithContext(Context context, UsageInterval interval, DataToken token) throws Exception {
        presenter.queryAppUsage(context, interval, token);
    }

    @Override
    public void release() {
        // release also runs later on an io thread, so this method returns before the presenter has
        // released anything.
        disposables.add(Completable.complete()
                .subscribeOn(Schedulers.io())
                .subscribe(() -> runReset(), ErrorConsumer.instance()));
    }

    private void runReset() throws Exception {
        presenter.release();
    }

    @Override
    public void queryPickups(UsageInterval interval, DataToken token) {
        disposables.add(Completable.complete()
                .subscribeOn(Schedulers.io())
                .subscribe(() -> runRefreshData(interval, token), ErrorConsumer.instance()));
    }

    private void runRefreshData(UsageInterval interval, DataToken token) throws Exception {
        presenter.queryPickups(interval, token);
    }


    /**
     * Only the call is dispatched here. For ChildUsagePresenter it sets up subscriptions that stay
     * active until the next queryLimits or until the presenter is destroyed.
     */
    @Override
    public void queryLimits(UsageInterval interval) {
        // The subscriptions that the presenter creates are managed by the presenter, not by this
        // ViewModel's disposables.
        disposables.add(Completable.complete()
                .subscribeOn(Schedulers.io())
                .subscribe(() -> runLoadStats(interval), ErrorConsumer.instance()));
    }

    private void runLoadStats(UsageInterval interval) throws Exception {
        presenter.queryLimits(interval);
    }

    @Override
    public void queryStats(UsageInterval interval, DataToken token) {
        disposables.add(Completable.complete()
                .subscribeOn(Schedulers.io())
                .subscribe(() -> runRefreshLimits(interval, token), ErrorConsumer.instance()));
    }

    private void runRefreshLimits(UsageInterval interval, DataToken token) throws Exception {
        presenter.queryStats(interval, token);

    }

}
