package com.meizu.familyguard.ui.limit;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.o;

import com.meizu.base.rx.RxErrorHandler;
import com.meizu.digitalwellbeing.server.data.UsageData;
import com.meizu.familyguard.ui.target.DirectLimitTarget;
import com.meizu.familyguard.ui.target.LimitTarget;

/**
 * Forwards every call to a delegate chosen in init; background work reports errors through
 * RxErrorHandler.consumer().
 */
public class CategoryLimitViewModel extends AndroidViewModel implements CategoryLimitContract {

  private int categoryId;
  private CategoryLimitDelegate delegate;
  private a.a.b.b_2 disposables = new a.a.b.b_2();

  public CategoryLimitViewModel(Application application) {
    super(application);
  }

  /**
   * Must be called before any other method, since delegate is null until then. categoryId is
   * assigned first because createDelegate reads it.
   */
  public void init(int categoryId, LimitTarget limitTarget) {
    this.categoryId = categoryId;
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
      // Each scheduled task is added to disposables, whichever method started it.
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

  /**
   * A DirectLimitTarget gets the direct limiter; any other target, including null, gets the
   * regular one.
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
    // Releases the delegate created in init, which must therefore have run.
    delegate.release();
  }

  public o<UsageData> getUsageData() {
    return delegate.getUsageData();
  }

  @Override
  public void applyLimit(int minutes) {
    disposables.a(a.a.b_2
        .a()
        .b(a.a.h.a_2.b())
        .a(() -> applyInBackground(minutes), RxErrorHandler.consumer()));
  }

  private void applyInBackground(int minutes) throws Exception {
    delegate.applyLimit(minutes);
  }
}
