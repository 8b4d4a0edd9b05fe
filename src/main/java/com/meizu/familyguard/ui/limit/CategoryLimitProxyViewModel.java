/*
 * Presents the category-limit screen's state and actions as a ViewModel by forwarding everything
 * to one CategoryLimitProxy, chosen in initController from the runtime type of the LimitSource.
 * The getters hand back the controller's own LiveData objects, so a screen observes the controller
 * directly. Each write or load call (addPeriod, updatePeriod, deletePeriod, save, load,
 * loadCategory) builds a Completable on Schedulers.io(). The completion action of that Completable
 * calls the matching private Internal method, which in turn calls the controller. Every public
 * method and onCleared dereferences controller, so initController has to come first.
 */
package com.meizu.familyguard.ui.limit;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.meizu.digitalwellbeing.server.data.Category;
import com.meizu.digitalwellbeing.server.data.RawPeriodInfo;
import io.reactivex.schedulers.Schedulers;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.flyme.policy.sdk.LimitSource;
import com.meizu.flyme.policy.sdk.ServiceConnector;
import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

/**
 * Delegates every call to a controller picked by source type. initController must run before any
 * other method, since they all use the controller.
 */
public class CategoryLimitProxyViewModel extends AndroidViewModel implements CategoryLimitRemote
{
    /**
     * Read only by createController, which hands it to the new controller.
     */
    private int childId;
    /**
     * Null until initController runs. A second initController call replaces it.
     */
    private CategoryLimitProxy controller;
    /**
     * Collects the subscription of each scheduled write or load call made through this ViewModel.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public CategoryLimitProxyViewModel(Application application)
    {
        super(application);
    }

    /**
     * Sources that are ServiceConnector use CategoryRemoteLimitProxy. Every other source goes to
     * UserLimitController, which requires a RemoteLimitDataSource.
     */
    private CategoryLimitProxy createController(LimitSource limitSource)
    {
        // The branch is chosen by runtime type, so a subclass of ServiceConnector also gets
        // CategoryRemoteLimitProxy. Both branches read childId, which initController sets just
        // before calling here.
        if (limitSource instanceof ServiceConnector)
        {
            return new CategoryRemoteLimitProxy(childId, limitSource);
        }
        return new UserLimitController(childId, limitSource);
    }

    /**
     * Each Internal method runs as the completion action of a Completable. RxJava's Action is
     * allowed to throw checked exceptions, so these methods can declare throws Exception and pass
     * the controller's exceptions on.
     */
    private void addRawPeriodInternal(RawPeriodInfo newEntity) throws Exception
    {
        controller.addPeriod(newEntity);
    }

    private void applyCategoryLimitInternal() throws Exception
    {
        controller.save();
    }

    private void removeRawPeriodInternal(long id) throws Exception
    {
        controller.deletePeriod(id);
    }

    private void loadCategoriesInternal(int categoryType) throws Exception
    {
        controller.loadCategory(categoryType);
    }

    private void queryLimitInternal() throws Exception
    {
        controller.load();
    }

    private void updateRawPeriodInternal(RawPeriodInfo newEntity) throws Exception
    {
        controller.updatePeriod(newEntity);
    }

    @Override
    public MutableLiveData<Boolean> getDailyLimitEnabled()
    {
        // Returns the controller's LiveData instance itself rather than a copy, so observers see
        // each value the controller posts to it.
        return controller.getDailyLimitEnabled();
    }

    @Override
    public MutableLiveData<Boolean> getWeekendLimitEnabled()
    {
        return controller.getWeekendLimitEnabled();
    }

    @Override
    public MutableLiveData<List<RawPeriodInfo>> getPeriodList()
    {
        return controller.getPeriodList();
    }

    /**
     * The controller's subscriptions are released together with this ViewModel.
     */
    @Override
    protected void onCleared()
    {
        super.onCleared();
        controller.onCleared();
    }

    public MutableLiveData<Category> getCategoriesLiveData()
    {
        return controller.getCategoryLive();
    }

    /**
     * childId is set first because createController passes it to the new controller.
     */
    public void initController(int childId, LimitSource limitSource)
    {
        this.childId = childId;
        this.controller = createController(limitSource);
    }

    @Override
    public LiveData<Boolean> getServiceConnected()
    {
        return controller.getServiceConnected();
    }

    /**
     * Like the other write calls, this one is scheduled with subscribeOn(Schedulers.io()), not run on the
     * caller's thread. Errors go to ErrorConsumer, and the subscription is kept in disposables.
     */
    @Override
    public void deletePeriod(long id)
    {
        // Completable.complete() only supplies a completion signal; the real work is the action
        // given to subscribe. Because of subscribeOn, that action runs on an io thread, so this
        // method returns before the period is removed.
        disposables.add(Completable.complete()
                .subscribeOn(Schedulers.io())
                .subscribe(() -> removeRawPeriodInternal(id), ErrorConsumer.create()));
    }

    @Override
    public void save()
    {
        // Nothing is saved unless the limitable value is true.
        if (getLimitable().getValue())
        {
            // Scheduled the same way as deletePeriod. The limitable check above is read on the
            // caller's thread before scheduling, so changing the value after this call does not
            // cancel a save that is already queued.
            disposables.add(Completable.complete()
                    .subscribeOn(Schedulers.io())
                    .subscribe(() -> applyCategoryLimitInternal(), ErrorConsumer.create()));
        }
    }

    @Override
    public MutableLiveData<Boolean> getLimitable()
    {
        return controller.getLimitable();
    }

    @Override
    public MutableLiveData<String> getStatusMessage()
    {
        return controller.getStatusMessage();
    }

    /**
     * The controller's load starts its own database subscriptions; this call only schedules it.
     */
    @Override
    public void load()
    {
        // Returns at once. Whatever the controller's load produces has to be read later through
        // the controller's LiveData getters.
        disposables.add(Completable.complete()
                .subscribeOn(Schedulers.io())
                .subscribe(() -> queryLimitInternal(), ErrorConsumer.create()));
    }

    @Override
    public MutableLiveData<Boolean> getLoading()
    {
        return controller.getLoading();
    }

    @Override
    public MutableLiveData<Boolean> getPeriodEnabled()
    {
        return controller.getPeriodEnabled();
    }

    @Override
    public MutableLiveData<Long> getMinLimitTime()
    {
        return controller.getMinLimitTime();
    }

    @Override
    public boolean isSupported()
    {
        // Unlike the other getters, this one reads a plain value from the controller
        // synchronously.
        return controller.isSupported();
    }

    @Override
    public MutableLiveData<Boolean> getDeletable()
    {
        return controller.getDeletable();
    }

    @Override
    public MutableLiveData<Long> getMaxLimitTime()
    {
        return controller.getMaxLimitTime();
    }

    @Override
    public void updatePeriod(RawPeriodInfo newEntity)
    {
        // The lambda captures the newEntity reference, so any change the caller makes to it before
        // the io thread runs is what the controller receives.
        disposables.add(Completable.complete()
                .subscribeOn(Schedulers.io())
                .subscribe(() -> updateRawPeriodInternal(newEntity), ErrorConsumer.create()));
    }

    @Override
    public String getHint()
    {
        return controller.getHint();
    }

    @Override
    public void addPeriod(RawPeriodInfo newEntity)
    {
        // Scheduled like updatePeriod, and newEntity is captured by reference in the same way.
        disposables.add(Completable.complete()
                .subscribeOn(Schedulers.io())
                .subscribe(() -> addRawPeriodInternal(newEntity), ErrorConsumer.create()));
    }

    @Override
    public void loadCategory(int categoryType)
    {
        // categoryType is captured as an int value when the lambda is built.
        disposables.add(Completable.complete()
                .subscribeOn(Schedulers.io())
                .subscribe(() -> loadCategoriesInternal(categoryType), ErrorConsumer.create()));
    }
}
