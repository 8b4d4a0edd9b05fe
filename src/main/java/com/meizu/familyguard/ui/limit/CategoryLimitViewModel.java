/*
 * Limit screen state for one app category. init must run before any getter or background call,
 * because the delegate is null until then. refresh, sync and applyLimit each run one delegate call
 * on an io thread. Their subscriptions go into one CompositeDisposable, which onCleared disposes
 * before releasing the delegate.
 */
package com.meizu.familyguard.ui.limit;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.digitalwellbeing.server.data.UsageData;
import com.meizu.familyguard.ui.target.DirectLimitTarget;
import com.meizu.familyguard.ui.target.LimitTarget;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Forwards every call to a delegate chosen in init; background work reports errors through
 * ErrorConsumer.create().
 */
public class CategoryLimitViewModel extends AndroidViewModel implements CategoryLimitContract {

  /**
   * Must be assigned before createDelegate runs, because createDelegate passes it to the limiter.
   */
  private int categoryId;
  private CategoryLimitDelegate delegate;
  private CompositeDisposable disposables = new CompositeDisposable();

  public CategoryLimitViewModel(Application application) {
    super(application);
  }

  public void init(int categoryId, LimitTarget limitTarget) {
    this.categoryId = categoryId;
    // Calling init again replaces the delegate without releasing the previous one.
    delegate = createDelegate(limitTarget);
  }

  @Override
  public MutableLiveData<Long> getLimitTime() {
    return delegate.getLimitTime();
  }

  @Override
  public MutableLiveData<Long> getUsedTime() {
    return delegate.getUsedTime();
  }

  @Override
  public MutableLiveData<Boolean> getLimitEnabled() {
    return delegate.getLimitEnabled();
  }

  @Override
  public MutableLiveData<Boolean> getLimitReached() {
    return delegate.getLimitReached();
  }

  @Override
  public MutableLiveData<Boolean> getNeedRefresh() {
    return delegate.getNeedRefresh();
  }

  @Override
  public MutableLiveData<Boolean> getLocked() {
    return delegate.getLocked();
  }

  @Override
  public MutableLiveData<String> getTitle() {
    return delegate.getTitle();
  }

  @Override
  public MutableLiveData<Boolean> getShowTips() {
    return delegate.getShowTips();
  }

  @Override
  public void refresh() {
    // The delegate's need-refresh value is unboxed here, so it must already hold a non-null
    // Boolean.
    if (getNeedRefresh().getValue()) {
      // Only starts background work when the delegate reports that a refresh is needed; otherwise
      // nothing happens.
      disposables.add(Completable
          .complete()
          .subscribeOn(Schedulers.io())
          .subscribe(this::refreshInBackground, ErrorConsumer.create()));
    }
  }

  private void refreshInBackground() throws Exception {
    delegate.refresh();
  }

  @Override
  public void sync() {
    // Runs unconditionally, unlike refresh; completion is exposed through getSyncFinished from the
    // delegate.
    disposables.add(Completable
        .complete()
        .subscribeOn(Schedulers.io())
        .subscribe(this::syncInBackground, ErrorConsumer.create()));
  }

  private void syncInBackground() throws Exception {
    delegate.sync();
  }

  /**
   * A DirectLimitTarget gets CategoryDirectLimiter; any other target, including null since
   * instanceof is false for it, gets CategoryLimiter.
   */
  private CategoryLimitDelegate createDelegate(LimitTarget limitTarget) {
    if (limitTarget instanceof DirectLimitTarget) {
      return new CategoryDirectLimiter(categoryId, limitTarget);
    }
    return new CategoryLimiter(categoryId, limitTarget);
  }

  @Override
  public LiveData<Boolean> getSyncFinished() {
    return delegate.getSyncFinished();
  }

  @Override
  protected void onCleared() {
    super.onCleared();
    // Disposing first stops subscriptions that have not yet run before the delegate is released.
    disposables.dispose();
    delegate.release();
  }

  /**
   * Not part of the contract, but still forwarded to the delegate.
   */
  public MutableLiveData<UsageData> getUsageData() {
    return delegate.getUsageData();
  }

  @Override
  public void applyLimit(int minutes) {
    // minutes is captured by the lambda and passed unchanged to the delegate on the io thread.
    disposables.add(Completable
        .complete()
        .subscribeOn(Schedulers.io())
        .subscribe(() -> applyInBackground(minutes), ErrorConsumer.create()));
  }

  private void applyInBackground(int minutes) throws Exception {
    delegate.applyLimit(minutes);
  }
}
