/*
 * View model that publishes one UiState at a time through LiveData for BaseActivity or
 * BaseFragment to render. Subclasses build states with newBuilder(type) and post(); launchRequest
 * posts LOADING, subscribes the request on the io scheduler and turns failures into an ALERT
 * state. Renderers call reset() to replace a handled state with the shared idle NORMAL state.
 * Because postValue is used, states may be posted from any thread, and several posts before the
 * main thread runs deliver only the last.
 */
package com.meizu.familyguard.ui.base;

import android.app.Application;
import android.content.DialogInterface;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.meizu.flyme.policy.sdk.AppContextHolder;
import io.reactivex.Observable;
import com.meizu.flyme.policy.sdk.Callback;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.flyme.policy.sdk.FamilyGuardErrors;
import io.reactivex.schedulers.Schedulers;

public class StateViewModel extends AndroidViewModel {

  /**
   * Shared by all models and has a null owner, so code handling NORMAL must not call
   * owner.reset().
   */
  private static final UiState idleState = new UiState(StateViewModel.STATE_NORMAL);

  protected StateBuilder newBuilder(final int stateType) {
    return new StateBuilder(stateType, this);
  }

  public static class StateBuilder {

    /**
     * Copies the builder's current fields into a new immutable UiState; fields never set stay
     * null, and the builder may be posted again.
     */
    public void post() {
      UiState state = new
          UiState(type, owner, message, buttonText, clickListener, cancelText, cancelListener, payload);
      owner.state.postValue(state);
    }

    public StateBuilder withPayload(Object payload) {
      this.payload = payload;
      return this;
    }

    public StateBuilder withFormattedMessage(int resId, Object... args) {
      message = AppContextHolder.getString(resId, args);
      return this;
    }

    public StateBuilder withMessage(String message) {
      this.message = message;
      return this;
    }

    public StateBuilder withButton(int resId, DialogInterface.OnClickListener listener) {
      this.buttonText = AppContextHolder.getString(resId);
      this.clickListener = listener;
      return this;
    }

    private DialogInterface.OnClickListener cancelListener;
    private String cancelText;
    private final StateViewModel owner;
    private final int type;
    private String message;
    private String buttonText;
    private DialogInterface.OnClickListener clickListener;
    private Object payload;

    StateBuilder(int type, StateViewModel owner) {
      this.type = type;
      this.owner = owner;
    }
  }

  public static class UiState {
    public final StateViewModel owner;
    public final int type;
    public final String message;
    public final String buttonText;
    public final DialogInterface.OnClickListener clickListener;
    public final String cancelText;
    public final DialogInterface.OnClickListener cancelListener;
    public final Object payload;

    UiState(int type) {
      this(type, null, null, null, null, null, null, null);
    }

    UiState(int type, StateViewModel owner, String message, String buttonText,
            DialogInterface.OnClickListener clickListener, String cancelText, DialogInterface.OnClickListener cancelListener, Object payload) {
      this.type = type;
      this.owner = owner;
      this.message = message;
      this.buttonText = buttonText;
      this.clickListener = clickListener;
      this.cancelText = cancelText;
      this.cancelListener = cancelListener;
      this.payload = payload;
    }
  }

  public LiveData<UiState> getState() {
    return state;
  }

  private MutableLiveData<UiState> state = new MutableLiveData<>();

  public void reset() {
    state.postValue(idleState);
  }

  protected <T> Disposable launchRequest(
      final Observable<T> call,
      final Callback<T> onSuccess,
      final Callback<Throwable> onError) {
    // Only LOADING is posted here; nothing hides it on success, so the dialog stays until a later
    // state such as LOADED or DATA is posted.
    newBuilder(StateViewModel.STATE_LOADING).post();

    // No observeOn is applied, so onSuccess and onError run on the thread the Observable emits on;
    // the returned Disposable belongs to the caller.
    return call.subscribeOn(Schedulers.io())
      .subscribe(successConsumer(onSuccess), errorConsumer(onError));
  }

  protected Consumer<Throwable> errorConsumer(Callback<Throwable> onError) {
    return ErrorConsumer.wrap(
        error -> handleError(onError, error)
    );
  }

  protected <T> Consumer<T> successConsumer(final Callback<T> onSuccess) {
    return data -> {
      if (onSuccess != null) {
        onSuccess.invoke(data);
      }
    };
  }

  /**
   * onError runs first, then an ALERT with the mapped error message is always posted; if onError
   * also posts a state before the main thread runs, the alert may replace it.
   */
  private void handleError(final Callback onError, Throwable error)
      throws Exception {
    if (onError != null) {
      onError.invoke(error);
    }

    newBuilder(StateViewModel.STATE_ALERT)
      .withMessage(FamilyGuardErrors.getErrorMessage(error))
      .post();
  }

  /**
   * Type codes that BaseActivity.handleUiState switches on.
   */
  public static final int STATE_NORMAL = 0;
  public static final int STATE_LOADING = 1;
  public static final int STATE_LOADED = 2;
  public static final int STATE_ALERT = 3;
  public static final int STATE_TOAST = 4;
  public static final int STATE_DATA = 5;

  public StateViewModel(Application application) {
    super(application);
  }
}
