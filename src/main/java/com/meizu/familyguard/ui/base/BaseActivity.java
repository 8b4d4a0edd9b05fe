/*
 * Base activity that applies the window style on creation, sends Back and the toolbar home item
 * towards finishing, and turns UiState values from a StateViewModel into a loading dialog, toast,
 * alert or onStateData call. Loading can be delayed 500 ms by an RxJava timer whose subscription
 * sits in loadingDisposable, so a later show, hide or onDestroy cancels a pending show before it
 * fires.
 */
package com.meizu.familyguard.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.meizu.common.util.ReflectUtils;
import com.meizu.familyguard.ui.base.StateViewModel.UiState;
import com.meizu.familyguard.ui.common.LoadingDialogFragment;
import com.meizu.familyguard.utils.FragmentOperationQueue;
import com.meizu.flyme.policy.sdk.ActivityStyleUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import java.util.Optional;
import com.meizu.flyme.policy.sdk.WindowUtils;
import com.meizu.sceneinfo.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import flyme.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

  /**
   * Holds the latest delayed-show subscription; after dispose it keeps the disposed object, and
   * disposing it again does nothing.
   */
  private Optional<Disposable> loadingDisposable = Optional.empty();

  //fix InputMethodManager leak by clearing its view references that belong to this context.
  @SuppressLint({ "BlockedPrivateApi" })
  public static void fixInputMethodLeak(Context context) {
    if (null == context) {
      return;
    }

    InputMethodManager imm =
      (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (null == imm) {
      return;
    }

    try {
      Field f_mCurRootView = imm.getClass().getDeclaredField("mCurRootView");
      Field f_mNextServedView = imm.getClass().getDeclaredField("mNextServedView");
      Field f_mServedView = imm.getClass().getDeclaredField("mServedView");

      if (!f_mCurRootView.isAccessible()) {
        f_mCurRootView.setAccessible(true);
      }
      if (!f_mNextServedView.isAccessible()) {
        f_mNextServedView.setAccessible(true);
      }
      if (!f_mServedView.isAccessible()) {
        f_mServedView.setAccessible(true);
      }

      // Follows the root view's private mContext, then that object's own mContext as a weak
      // reference, and clears the three view fields only when the referent is this very context,
      // leaving other activities' views in place; any exception ends the method silently.
      Object root_view = f_mCurRootView.get(imm);
      if (null != root_view) {
        Context parentContext = (Context) ReflectUtils.forClass(root_view.getClass())
          .field("mContext").get(root_view);
        WeakReference<Context> parentCtx =
          (WeakReference<Context>) ReflectUtils.forObject(parentContext).field("mContext").get(parentContext);
        if (null == parentCtx) {
          return;
        } else {
          if (context == parentCtx.get()) {
            f_mCurRootView.set(imm, null);
            f_mNextServedView.set(imm, null);
            f_mServedView.set(imm, null);
          }
        }
      }
    } catch (Exception e) {
    }
  }

  @Override protected void onStart() {
    super.onStart();
  }

  protected boolean navigateUp() {
    finish();
    return true;
  }

  @Override public void onBackPressed() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    // popBackStackImmediate returns true when it removed an entry, so Back finishes the activity
    // only once the fragment back stack is empty.
    if (fragmentManager.popBackStackImmediate()) {
      return;
    }

    finish();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WindowUtils.setup(getWindow());
    ActivityStyleUtils.applyStyle(this, true, true);
  }

  @Override protected void onDestroy() {
    // Cancels a pending delayed show before teardown so the timer cannot add a dialog to a
    // destroyed activity; input-method references are cleared after super.onDestroy().
    loadingDisposable.ifPresent(Disposable::dispose);
    super.onDestroy();

    fixInputMethodLeak(this);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // The home item goes to navigateUp, which subclasses may override; a null item or any other id
    // falls through to the default handling.
    return item != null && item.getItemId() == android.R.id.home ? this.navigateUp()
      : super.onOptionsItemSelected(item);
  }

  protected void onStateData(Object data) {
  }

  /**
   * The loaded, loading, data and alert branches end with owner.reset(), which posts the idle
   * NORMAL state so LiveData does not hand the same state to a later observer; NORMAL and TOAST do
   * not reset.
   */
  protected void handleUiState(final UiState uiState) {
    switch (uiState.type) {
      case StateViewModel.STATE_NORMAL:
        break;
      case StateViewModel.STATE_LOADED:
        hideLoading();
        uiState.owner.reset();
        break;
      case StateViewModel.STATE_LOADING:
        // Loading states are always shown with the 500 ms delay; a null message uses the default
        // loading string.
        if (uiState.message == null) {
          showLoadingRes(R.string.fg_common_loading, true);
        } else {
          showLoading(uiState.message, true);
        }
        uiState.owner.reset();
        break;
      case StateViewModel.STATE_TOAST:
        hideLoading();
        Toast.makeText(AppContextHolder.getContext(), uiState.message, Toast.LENGTH_SHORT).show();
        break;
      case StateViewModel.STATE_DATA:
        onStateData(uiState.payload);
        hideLoading();
        uiState.owner.reset();
        break;
      case StateViewModel.STATE_ALERT: {
        hideLoading();
        flyme.support.v7.app.AlertDialog.Builder builder = new flyme.support.v7.app.AlertDialog.Builder(this);
        builder.x(uiState.message);
        // Without button text the builder gets the fg_common_ok string and no listener; cancelText
        // and its listener are passed only when set.
        if (uiState.buttonText != null) {
          builder.u(uiState.buttonText, uiState.clickListener);
        } else {
          builder.t(R.string.fg_common_ok, null);
        }
        if (uiState.cancelText != null) {
          builder.p(uiState.cancelText, uiState.cancelListener);
        }
        builder.z();
        uiState.owner.reset();
        break;
      }
      default:
        break;
    }
  }

  private void showLoadingDelayed(final String loadingMessage, Long tick) throws Exception {
    setLoadingVisible(true, loadingMessage);
  }

  public void hideLoading() {
    loadingDisposable.ifPresent(Disposable::dispose);
    setLoadingVisible(false, null);
  }

  public void showLoadingRes(int loadingMessage, boolean delayed) {
    showLoading(getString(loadingMessage), delayed);
  }

  public void showLoading(String loadingMessage, boolean delayed) {
    loadingDisposable.ifPresent(Disposable::dispose);

    // Example: a delayed show followed by hideLoading 300 ms later disposes the timer, so the
    // dialog never appears; without a hide, it is shown on the main thread after 500 ms.
    if (delayed) {
      loadingDisposable = Optional.of(Observable.timer(500L, TimeUnit.MILLISECONDS)
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe((tick) -> {
                showLoadingDelayed(loadingMessage, tick);
              }));
    } else {
      setLoadingVisible(true, loadingMessage);
    }
  }

  private void setLoadingVisible(boolean visible, final String loadingMessage) {
    if (visible) {
      // Show and dismiss both use the tag LoadingDialogFragment, so they act on the same dialog;
      // the message reaches the fragment in its arguments under key_dialog_msg.
      FragmentOperationQueue.builder(getSupportFragmentManager())
        .showDialogIfAbsent("LoadingDialogFragment", () -> {
            LoadingDialogFragment loading = new LoadingDialogFragment();
            Bundle args = new Bundle();
            args.putString("key_dialog_msg", loadingMessage);
            loading.setArguments(args);
            return loading;
          });
    } else {
      FragmentOperationQueue.builder(getSupportFragmentManager())
        .dismissDialog("LoadingDialogFragment");
    }
  }
}
