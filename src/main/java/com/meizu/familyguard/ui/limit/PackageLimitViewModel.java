/*
 * Limit screen state for one package. init must run before any getter or background call, since
 * the delegate stays null until it does. refresh and sync each run one delegate call on an io
 * thread. Their subscriptions are collected in one CompositeDisposable, which onCleared disposes
 * before releasing the delegate.
 */
package com.meizu.familyguard.ui.limit;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.familyguard.ui.target.DirectLimitTarget;
import com.meizu.familyguard.ui.target.LimitTarget;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Forwards every call to a delegate chosen in init; background work reports errors through
 * ErrorConsumer.create().
 */
public class PackageLimitViewModel extends AndroidViewModel implements PackageLimitContract {

  /**
   * Set before createDelegate because createDelegate passes it to the limiter.
   */
  private String packageName;
  private PackageLimitDelegate delegate;
  private CompositeDisposable disposables = new CompositeDisposable();

  public PackageLimitViewModel(Application application) {
    super(application);
  }

  public void init(String packageName, LimitTarget limitTarget) {
    this.packageName = packageName;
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
    // Unboxes the delegate's need-refresh value, so it must be non-null; background refresh starts
    // only when it is true.
    if (getNeedRefresh().getValue()) {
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
    // Always schedules a background sync.
    disposables.add(Completable
      .complete()
      .subscribeOn(Schedulers.io())
      .subscribe(this::syncInBackground, ErrorConsumer.create()));
  }

  private void syncInBackground() throws Exception {
    delegate.sync();
  }

  private PackageLimitDelegate createDelegate(LimitTarget limitTarget) {
    // DirectLimitTarget selects PackageDirectLimiter; any other target, null included, selects
    // PackageLimiter.
    if (limitTarget instanceof DirectLimitTarget) {
      return new PackageDirectLimiter(packageName, limitTarget);
    }
    return new PackageLimiter(packageName, limitTarget);
  }

  @Override
  public LiveData<Boolean> getSyncFinished() {
    return delegate.getSyncFinished();
  }

  @Override
  protected void onCleared() {
    super.onCleared();
    // Pending subscriptions are disposed before the delegate is released.
    disposables.dispose();
    delegate.release();
  }
}
