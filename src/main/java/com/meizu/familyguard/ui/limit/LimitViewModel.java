/*
 * Exposes one package's limit state to the UI by forwarding every getter to a PackageLimitProxy
 * chosen in init, and runs each load or change on Schedulers.io(). init must be called first: it
 * stores the package name and only then builds the proxy, which needs that name. Before init the
 * proxy field is null. The reads and writes happen in the proxy; the private task methods are the
 * bodies that the background subscriptions run.
 */
package com.meizu.familyguard.ui.limit;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.meizu.digitalwellbeing.server.data.RawPeriodInfo;
import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.flyme.policy.sdk.LimitSource;
import com.meizu.flyme.policy.sdk.ServiceConnector;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class LimitViewModel extends AndroidViewModel implements PackageLimitStore {

    /**
     * Null until init runs; every getter dereferences it.
     */
    private PackageLimitProxy proxy;

    /**
     * Collects the background subscriptions started by the operations below.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private String packageName;

    public LimitViewModel(Application application) {
        super(application);
    }

    private PackageLimitProxy createProxy(LimitSource source) {
        // A ServiceConnector source selects the local proxy; any other source goes to the remote
        // proxy, which casts it to RemoteLimitDataSource.
        if (source instanceof ServiceConnector) {
            return new PackageLimitLocalProxy(packageName, source);
        }

        return new PackageLimitRemoteProxy(packageName, source);
    }

    @Override
    public MutableLiveData<Boolean> getDailyLimitEnabled() {
        return proxy.getDailyLimitEnabled();
    }

    @Override
    public MutableLiveData<Boolean> getWeekendLimitEnabled() {
        return proxy.getWeekendLimitEnabled();
    }

    @Override
    public MutableLiveData<List<RawPeriodInfo>> getPeriodList() {
        return proxy.getPeriodList();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Passes the end of the ViewModel's life to the proxy; the remote proxy disposes its load
        // subscriptions and resets its changed flag there.
        proxy.onStop();
    }

    public void init(String packageName, LimitSource source) {
        this.packageName = packageName;
        proxy = createProxy(source);
    }

    @Override
    public LiveData<Boolean> getServiceConnected() {
        return proxy.getServiceConnected();
    }

    @Override
    public void deletePeriod(long id) {
        // Proxy work that touches the database or the service is subscribed on Schedulers.io() rather than
        // run on the calling thread.
        disposables.add(Completable.complete()
                .subscribeOn(Schedulers.io())
                .subscribe(() -> removeTask(id), ErrorConsumer.create()));
    }

    private void addRawPeriodTask(RawPeriodInfo packageLimitCache) throws Exception {
        proxy.addPeriod(packageLimitCache);
    }

    private void uploadTask() throws Exception {
        proxy.save();
    }

    private void removeTask(long id) throws Exception {
        proxy.deletePeriod(id);
    }

    private void loadTask() throws Exception{
        proxy.load();
    }

    private void updateTask(RawPeriodInfo periodInfo) throws Exception{
        proxy.updatePeriod(periodInfo);
    }

    @Override
    public void save() {
        // Saving is skipped while the limitable holder is false, so a limit that cannot be edited
        // never reaches the proxy's save.
        if (getLimitable().getValue()) {
            disposables.add(Completable.complete()
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::uploadTask, ErrorConsumer.create()));
        }
    }

    @Override
    public MutableLiveData<Boolean> getLimitable() {
        return proxy.getLimitable();
    }

    @Override
    public MutableLiveData<String> getStatusMessage() {
        return proxy.getStatusMessage();
    }

    @Override
    public void load() {
        // Failures thrown by proxy.load go to ErrorConsumer instead of the caller, which returns
        // at once.
        disposables.add(Completable.complete()
                .subscribeOn(Schedulers.io())
                .subscribe(this::loadTask, ErrorConsumer.create()));
    }

    @Override
    public MutableLiveData<Boolean> getLoading() {
        return proxy.getLoading();
    }

    @Override
    public MutableLiveData<Boolean> getPeriodEnabled() {
        return proxy.getPeriodEnabled();
    }

    @Override
    public MutableLiveData<Long> getMinLimitTime() {
        return proxy.getMinLimitTime();
    }

    @Override
    public boolean isSupported() {
        return proxy.isSupported();
    }

    @Override
    public MutableLiveData<Boolean> getDeletable() {
        return proxy.getDeletable();
    }

    @Override
    public MutableLiveData<Long> getMaxLimitTime() {
        return proxy.getMaxLimitTime();
    }

    @Override
    public void updatePeriod(RawPeriodInfo periodInfo) {
        // The lambda captures periodInfo, so the proxy receives the same object and may write a
        // database id back into it.
        disposables.add(Completable.complete()
                .subscribeOn(Schedulers.io())
                .subscribe(() -> updateTask(periodInfo), ErrorConsumer.create()));
    }

    @Override
    public String getHint() {
        return proxy.getHint();
    }

    @Override
    public void addPeriod(RawPeriodInfo packageLimitCache) {
        disposables.add(Completable.complete()
                .subscribeOn(Schedulers.io())
                .subscribe(() -> addRawPeriodTask(packageLimitCache), ErrorConsumer.create()));
    }
}
