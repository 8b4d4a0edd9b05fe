package com.meizu.familyguard.ui.limit;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.b0;

import com.meizu.digitalwellbeing.server.data.Category;
import com.meizu.digitalwellbeing.server.data.RawPeriodInfo;
import com.meizu.flyme.policy.sdk.hb1;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.flyme.policy.sdk.LimitSource;
import com.meizu.flyme.policy.sdk.ServiceConnector;
import com.meizu.flyme.policy.sdk.CompletableChain;
import com.meizu.flyme.policy.sdk.DisposableBag;

import java.util.List;

/**
 * Delegates every call to a controller picked by source type. initController must run before any
 * other method, since they all use the controller.
 */
public class LimitViewModel2 extends AndroidViewModel implements CategoryLimitRemote
{
    private int childId;
    private CategoryLimitProxy controller;
    private DisposableBag disposables = new DisposableBag();

    public LimitViewModel2(Application application)
    {
        super(application);
    }

    /**
     * Sources that are ServiceConnector use CategoryRemoteLimitProxy. Every other source goes to
     * UserLimitController, which requires a RemoteLimitDataSource.
     */
    private CategoryLimitProxy createController(LimitSource limitSource)
    {
        if (limitSource instanceof ServiceConnector)
        {
            return new CategoryRemoteLimitProxy(childId, limitSource);
        }
        return new UserLimitController(childId, limitSource);
    }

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
    public b0<Boolean> getDailyLimitEnabled()
    {
        return controller.getDailyLimitEnabled();
    }

    @Override
    public b0<Boolean> getWeekendLimitEnabled()
    {
        return controller.getWeekendLimitEnabled();
    }

    @Override
    public b0<List<RawPeriodInfo>> getPeriodList()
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

    public b0<Category> getCategoriesLiveData()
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
     * Like the other write calls, this one is scheduled with subscribeOn(hb1.c()), not run on the
     * caller's thread. Errors go to ErrorConsumer, and the subscription is kept in disposables.
     */
    @Override
    public void deletePeriod(long id)
    {
        disposables.add(CompletableChain.create()
                .subscribeOn(hb1.c())
                .subscribe(() -> removeRawPeriodInternal(id), ErrorConsumer.create()));
    }

    @Override
    public void save()
    {
        // Nothing is saved unless the limitable value is true.
        if (getLimitable().e())
        {
            disposables.add(CompletableChain.create()
                    .subscribeOn(hb1.c())
                    .subscribe(() -> applyCategoryLimitInternal(), ErrorConsumer.create()));
        }
    }

    @Override
    public b0<Boolean> getLimitable()
    {
        return controller.getLimitable();
    }

    @Override
    public b0<String> getStatusMessage()
    {
        return controller.getStatusMessage();
    }

    /**
     * The controller's load starts its own database subscriptions; this call only schedules it.
     */
    @Override
    public void load()
    {
        disposables.add(CompletableChain.create()
                .subscribeOn(hb1.c())
                .subscribe(() -> queryLimitInternal(), ErrorConsumer.create()));
    }

    @Override
    public b0<Boolean> getLoading()
    {
        return controller.getLoading();
    }

    @Override
    public b0<Boolean> getPeriodEnabled()
    {
        return controller.getPeriodEnabled();
    }

    @Override
    public b0<Long> getMinLimitTime()
    {
        return controller.getMinLimitTime();
    }

    @Override
    public boolean isSupported()
    {
        return controller.isSupported();
    }

    @Override
    public b0<Boolean> getDeletable()
    {
        return controller.getDeletable();
    }

    @Override
    public b0<Long> getMaxLimitTime()
    {
        return controller.getMaxLimitTime();
    }

    @Override
    public void updatePeriod(RawPeriodInfo newEntity)
    {
        disposables.add(CompletableChain.create()
                .subscribeOn(hb1.c())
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
        disposables.add(CompletableChain.create()
                .subscribeOn(hb1.c())
                .subscribe(() -> addRawPeriodInternal(newEntity), ErrorConsumer.create()));
    }

    @Override
    public void loadCategory(int categoryType)
    {
        disposables.add(CompletableChain.create()
                .subscribeOn(hb1.c())
                .subscribe(() -> loadCategoriesInternal(categoryType), ErrorConsumer.create()));
    }
}
