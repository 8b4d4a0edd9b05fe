/*
 * Drives the fence list screen, including a small state machine that has fences without a snapshot
 * image rendered one at a time. requestMissingBitmaps locks the first such fence.
 * toggleState(false) moves LOCKED to SUCCESS and then to UNLOCKED. saveFenceBitmap accepts a
 * bitmap only in SUCCESS, retries failed renders, writes the PNG on an io thread and stores its
 * URI in the database. One FenceState object is mutated and posted each time, so observers always
 * receive the same instance.
 */
package com.meizu.familyguard.ui.location;

import android.annotation.SuppressLint;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.LocationGeoFence;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.flyme.policy.sdk.AppLog;
import io.reactivex.Observable;
import io.reactivex.Completable;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LocationGeoFenceListViewModel extends LocationRelationViewModel {
    private LiveData<List<LocationGeoFence>> fencesLiveData;
    private MutableLiveData<FenceState> stateLiveData;
    /**
     * Set once any fence has been toggled, so the screen can tell whether the user changed
     * anything.
     */
    private boolean edited;
    private final FenceState state2;
    /**
     * Assigned the same object as state2, so getFence on it returns whatever fence state2
     * currently holds.
     */
    private LocationGeoFenceListViewModel.FenceState pendingState;
    private int retryCount = 0;

    public LocationGeoFenceListViewModel(Application application, RelationUser relationUser) {
        super(application, relationUser);
        fencesLiveData = FamilyGuardDatabase.getInstance().getLocationGeoFenceDao().findLiveByRelation(relationUser.id);
        state2 = new FenceState();
        stateLiveData = new MutableLiveData<>();
    }

    @SuppressLint("CheckResult")
    private void setState(int newState, LocationGeoFence fence) {
        // The check is repeated inside the lock so two threads asking for the same change post it
        // only once.
        if (state2.state != newState) {
            synchronized (state2) {
                if (state2.state != newState) {
                    state2.state = newState;
                    // Only a change to LOCKED stores a fence. A change to SUCCESS leaves the
                    // locked fence in place for saveFenceBitmap to use, and UNLOCKED clears it.
                    if (state2.state == FenceState.STATE_LOCKED) {
                        state2.fence = fence;
                        pendingState = state2;
                    } else if (state2.state == FenceState.STATE_UNLOCKED) {
                        state2.fence = null;
                    }
                    stateLiveData.postValue(state2);
                }
            }
        } else if (state2.state == FenceState.STATE_SUCCESS) {
            Observable.timer(300L, TimeUnit.MILLISECONDS)
                    .subscribe(
                            this::notifyStateDelayed,
                            ErrorConsumer.get()
                    );
        }
    }

    private void notifyStateDelayed(Long along) throws Exception {
        // Rechecked because the state may have moved on during the 300 ms delay.
        if (state2.state == FenceState.STATE_SUCCESS) {
            stateLiveData.postValue(state2);
        }
    }

    LiveData<List<LocationGeoFence>> getFences() {
        return fencesLiveData;
    }

    LiveData<FenceState> getStateLiveData() {
        return stateLiveData;
    }

    boolean isEdited() {
        return edited;
    }

    /**
     * A true argument forces UNLOCKED from any state. A false argument advances LOCKED to SUCCESS
     * to UNLOCKED and leaves UNLOCKED unchanged.
     */
    void toggleState(boolean lockedByUser) {
        if (lockedByUser) {
            setState(FenceState.STATE_UNLOCKED, null);
        } else {
            switch (state2.getState()) {
                case FenceState.STATE_LOCKED:
                    setState(FenceState.STATE_SUCCESS, null);
                    break;
                case FenceState.STATE_SUCCESS:
                    setState(FenceState.STATE_UNLOCKED, null);
                    break;
            }
        }
    }

    /**
     * Only the first fence without a file is locked. If the state is already LOCKED, setState
     * ignores the call, so the locked fence is not replaced.
     */
    void requestMissingBitmaps(List<LocationGeoFence> fences) {
        for (LocationGeoFence fence : fences) {
            if (TextUtils.isEmpty(fence.file)) {
                setState(FenceState.STATE_LOCKED, fence);
                break;
            }
        }
    }

    @SuppressLint("CheckResult")
    void saveFenceBitmap(Bitmap bitmap, int result) {
        if (state2.getState() != FenceState.STATE_SUCCESS) {
            return;
        }

        // Failures 1 to 3 each re-post SUCCESS after 300 ms. The 4th failure resets the count and
        // re-posts LOCKED with the same fence.
        if (result != 1) {
            retryCount++;
            if (retryCount > 3) {
                retryCount = 0;
                setState(FenceState.STATE_LOCKED, pendingState.getFence());
            } else {
                setState(FenceState.STATE_SUCCESS, null);
            }
            return;
        }

        retryCount = 0;
        // The fence is read before toggleState, because moving from SUCCESS to UNLOCKED sets
        // state2.fence to null.
        final LocationGeoFence fence = state2.getFence();
        toggleState(false);

        Completable.complete()
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                            File destFile = GeoFenceUtils.getBitmapFile(fence);
                            AppLog.log("LocationGeoFenceListActivity", "generate bitmap file file = " + destFile.getAbsolutePath());
                            // The database row is updated only after compress returns without
                            // throwing. Any exception goes to ErrorConsumer, and the fence keeps
                            // an empty file.
                            try (FileOutputStream os = new FileOutputStream(destFile)) {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                                FamilyGuardDatabase.getInstance().getLocationGeoFenceDao().updateFile(fence.id, Uri.fromFile(destFile).toString());
                            }
                        },
                        ErrorConsumer.get()
                );
    }


    @SuppressLint("CheckResult")
    void toggleFence(LocationGeoFence fence) {
        edited = true;

        // The flag and version are changed on the in-memory object at once, and the database
        // update follows on an io thread.
        fence.enable = !fence.enable;
        fence.version++;
        Observable.just(fence)
                .observeOn(Schedulers.io())
                .subscribe(
                        FamilyGuardDatabase.getInstance().getLocationGeoFenceDao()::update,
                        ErrorConsumer.get()
                );
    }

    /**
     * Only the outer class creates this. Its constructor is private, and its fields are written
     * only through setState.
     */
    static class FenceState {
        private static final int STATE_UNLOCKED = 0;
        private static final int STATE_LOCKED = 1;
        private static final int STATE_SUCCESS = 2;

        private int state = STATE_UNLOCKED;
        private LocationGeoFence fence;

        private FenceState() {
        }

        public LocationGeoFence getFence() {
            return fence;
        }

        public int getState() {
            return state;
        }
    }
}
