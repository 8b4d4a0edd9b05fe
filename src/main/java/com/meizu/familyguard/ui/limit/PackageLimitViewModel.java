package com.meizu.familyguard.ui.limit;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.o;

import com.meizu.base.rx.RxErrorHandler;
import com.meizu.familyguard.ui.target.DirectLimitTarget;
import com.meizu.familyguard.ui.target.LimitTarget;

/**
 * Forwards every call to a delegate chosen in init; background work reports errors through
 * RxErrorHandler.consumer().
 */
public class PackageLimitViewModel extends AndroidViewModel implements PackageLimitContract {

  private String packageName;
  private PackageLimitDelegate delegate;
  private a.a.b.b_2 disposables = new a.a.b.b_2();

  public PackageLimitViewModel(Application application) {
    super(application);
  }

  /**
   * Must be called before any other method, since delegate is null until then. packageName is
   * assigned first because createDelegate reads it.
   */
  public void init(String packageName, LimitTarget limitTarget) {
    this.packageName = packageName;
    delegate = createDelegate(limitTarget);
  }

  @Override
  public o<Long> getLimitTime() {
    return delegate.getLimitTime();
  }

  @Override
  public o<Long> getUsedTime() {
    return delegate.getUsedTime();
  }

  @Override
  public o<Boolean> getLimitEnabled() {
    return delegate.getLimitEnabled();
  }

  @Override
  public o<Boolean> getLimitReached() {
    return delegate.getLimitReached();
  }

  @Override
  public o<Boolean> getNeedRefresh() {
    return delegate.getNeedRefresh();
  }

  @Override
  public o<Boolean> getLocked() {
    return delegate.getLocked();
  }

  @Override
  public o<String> getTitle() {
    return delegate.getTitle();
  }

  @Override
  public o<Boolean> getShowTips() {
    return delegate.getShowTips();
  }

  @Override
  public void refresh() {
    // Work is scheduled only when the delegate reports that a refresh is needed.
    if (getNeedRefresh().b()) {
      disposables.a(a.a.b_2
          .a()
          .b(a.a.h.a_2.b())
          .a(this::refreshInBackground, RxErrorHandler.consumer()));
    }
  }

  private void refreshInBackground() throws Exception {
    delegate.refresh();
  }

  @Override
  public void sync() {
    disposables.a(a.a.b_2
      .a()
      .b(a.a.h.a_2.b())
      .a(this::syncInBackground, RxErrorHandler.consumer()));
  }

  private void syncInBackground() throws Exception {
    delegate.sync();
  }

  private PackageLimitDelegate createDelegate(LimitTarget limitTarget) {
    // A DirectLimitTarget gets the direct limiter; any other target, including null, gets the
    // regular one.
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
    // Releases the delegate created in init, which must therefore have run.
    delegate.release();
  }
}
