/*
 * Holds the festival reminder display state for a floating screen. It observes every festival row
 * in the database without a lifecycle owner. On each load it picks a dialog reminder (type 1) and
 * a fragment reminder (type 2), then refreshState maps them, the enabled flag and the current time
 * to one of three display states. switchFragment turns each state change into FragmentSpec routes
 * on fragmentRoute. onReminderTriggered moves a reminder's next show time forward and saves it off
 * the main thread, and onCleared removes the observer.
 */
package com.meizu.familyguard.ui.festival;

import android.annotation.SuppressLint;
import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;

import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.FestivalEntity;
import com.meizu.familyguard.db.entity.ReminderEntity;
import com.meizu.familyguard.ui.FragmentSpec;

import java.util.List;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Completable;

public class FestivalFloatingViewModel extends AndroidViewModel {

  /**
   * 0 means nothing shown, 1 the dialog, 2 the fragment; switchFragment compares against it so a
   * repeated state emits no routes.
   */
  private int displayState = 0;
  private MutableLiveData<FragmentSpec> fragmentRoute = new MutableLiveData<>();

  private MutableLiveData<FestivalEntity> fragmentReminder = new MutableLiveData<>();
  private MutableLiveData<FestivalEntity> dialogReminder = new MutableLiveData<>();

  private boolean enabled = true;

  private LiveData<List<FestivalEntity>> reminderList;
  private Observer<List<FestivalEntity>> reminderObserver;

  public FestivalFloatingViewModel(Application application) {
    super(application);
    // Kept in a field so onCleared can remove this exact instance.
    reminderObserver = reminders -> onRemindersLoaded(reminders);
    reminderList =  FamilyGuardDatabase.getInstance().festivalDao().getAll();
    // observeForever has no lifecycle owner, so this stays registered until onCleared removes it.
    reminderList.observeForever(reminderObserver);
  }

  public LiveData<FestivalEntity> getFragmentReminder() {
    return fragmentReminder;
  }

  public LiveData<FestivalEntity> getDialogReminder() {
    return dialogReminder;
  }

  public LiveData<FragmentSpec> getFragmentRoute() {
    return fragmentRoute;
  }

  public void onReminderTriggered(FestivalEntity reminder) {
    if (reminder == null) {
      return;
    }
    // Only saves when advanceReminder changed the entity; a reminder whose time is still ahead is
    // left untouched.
    if (advanceReminder(reminder)) {
      saveReminderAsync(reminder);
    }
  }

  /**
   * Mutates the entity in place. For repeating reminders it jumps to the first period boundary
   * strictly after now: nextShowTime 1000, interval 100, now 1250 gives (250 / 100 + 1) * 100 =
   * 300, so 1300. Non-repeating reminders get Long.MAX_VALUE and keep their lastShowTime.
   */
  public static boolean advanceReminder(FestivalEntity reminder) {
    if (reminder.interval <= 0) {
      // Non-repeating reminder: never show it again.
      reminder.nextShowTime = Long.MAX_VALUE;
    } else {
      long originTime = reminder.nextShowTime;
      if (originTime > System.currentTimeMillis()) {
        return false;
      }
      // Move to the first period boundary after now.
      reminder.nextShowTime = originTime
          + ((System.currentTimeMillis() - originTime) / reminder.interval + 1) * reminder.interval;
      reminder.lastShowTime = System.currentTimeMillis();
    }
    return true;
  }

  /**
   * The returned handle is not kept, hence the suppressed lint check; write errors go to
   * ErrorConsumer.create(), not the caller.
   */
  @SuppressLint("CheckResult")
  private void saveReminderAsync(final FestivalEntity reminder) {
    // complete() with subscribeOn(io) just moves writeReminder onto an io thread.
    Completable.complete()
        .subscribeOn(Schedulers.io())
        .subscribe(() -> writeReminder(reminder), ErrorConsumer.create());
  }

  private static void writeReminder(FestivalEntity reminder) throws Exception {
    FamilyGuardDatabase.getInstance().festivalDao().save(new ReminderEntity[]{reminder});
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
    refreshState();
  }

  /**
   * Each branch emits two routes back to back through setValue, which must run on the main thread;
   * an observer that is inactive at that moment receives only the second.
   */
  private void switchFragment(int state) {
    if (displayState == state) {
      return;
    }
    if (state == 1) {
      FragmentSpec route = FragmentSpec.showDialog(FestivalFloatingDialogFragment.class, null);
      fragmentRoute.setValue(route);
      route = FragmentSpec.ofTopReplace(FestivalFloatingFragment.class);
      fragmentRoute.setValue(route);
    } else if (state == 2) {
      FragmentSpec route = FragmentSpec.addFragment(FestivalFloatingFragment.class, null);
      fragmentRoute.setValue(route);
      route = FragmentSpec.dismissDialog(FestivalFloatingDialogFragment.class);
      fragmentRoute.setValue(route);
    } else {
      // Going to state 0 dismisses the dialog when it was showing; otherwise it replaces the top
      // with the fragment class.
      if (displayState == 1) {
        FragmentSpec route = FragmentSpec.dismissDialog(FestivalFloatingDialogFragment.class);
        fragmentRoute.setValue(route);
      } else {
        FragmentSpec route = FragmentSpec.ofTopReplace(FestivalFloatingFragment.class);
        fragmentRoute.setValue(route);
      }
    }
    displayState = state;
  }

  private void refreshState() {
    long now = System.currentTimeMillis();
    if (!enabled) {
      switchFragment(0);
      return;
    }
    FestivalEntity reminder = dialogReminder.getValue();
    if (reminder != null) {
      // Both comparisons are strict, so a reminder shows only after nextShowTime and before
      // endTime; the dialog wins over the fragment when both qualify.
      if (reminder.nextShowTime < now && now < reminder.endTime) {
        switchFragment(1);
        return;
      }
    }
    reminder = fragmentReminder.getValue();
    if (reminder != null) {
      if (reminder.nextShowTime < now && now < reminder.endTime) {
        switchFragment(2);
        return;
      }
    }
    switchFragment(0);
  }

  private void onRemindersLoaded(List<FestivalEntity> reminderList) {
    FestivalEntity dialog = null;
    FestivalEntity fragment = null;
    if (reminderList != null && reminderList.size() > 0) {
      for (FestivalEntity reminder : reminderList) {
        // Later rows of the same type overwrite earlier ones, so the last match in the list wins;
        // other types are ignored.
        if (reminder.type == 1) {
          dialog = reminder;
        } else if (reminder.type == 2) {
          fragment = reminder;
        }
      }
    }
    // Null is stored when no row matched, which makes refreshState fall through to state 0.
    dialogReminder.setValue(dialog);
    fragmentReminder.setValue(fragment);
    refreshState();
  }

  @Override
  protected void onCleared() {
    super.onCleared();
    reminderList.removeObserver(reminderObserver);
  }
}
