/*
 * Lets view models drive dialogs in the UI by posting UiEvent objects to one LiveData stream that
 * the UI observes. A subclass calls createBuilder with a code and fills in message, button and tag
 * on the returned DialogBuilder. show() then copies those values into an immutable UiEvent and
 * posts it. request posts a code 1 event and subscribes an Observable on the io scheduler. Errors
 * reach the caller's callback first, and then a code 3 event is posted with a message from
 * FamilyGuardErrors. reset posts the shared code 0 event.
 */
package com.meizu.familyguard.ui.base;

import com.meizu.flyme.policy.sdk.ErrorConsumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import android.content.DialogInterface;

import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.Callback;
import com.meizu.flyme.policy.sdk.FamilyGuardErrors;
import io.reactivex.schedulers.Schedulers;

public class BaseViewModel extends AndroidViewModel {
    /**
     * Shared code 0 event with every other field null. reset posts it so the last dialog event
     * held by the LiveData is replaced, and a newly attached observer does not receive that dialog
     * again.
     */
    private static final UiEvent EMPTY_EVENT = new UiEvent(0);

    /**
     * Written only through postValue, so events can be sent from the io threads used by request.
     * Several posts made before the main thread runs may collapse into the last one.
     */
    private MutableLiveData<UiEvent> events = new MutableLiveData<>();

    public BaseViewModel(Application application) {
        super(application);
    }

    public LiveData<UiEvent> getEvents() {
        return events;
    }

    public void reset() {
        events.postValue(EMPTY_EVENT);
    }

    protected DialogBuilder createBuilder(int code) {
        return new DialogBuilder(code, this);
    }

    /**
     * The code 1 event is posted before subscribing. No observeOn is applied, so both callbacks
     * run on the thread the source emits on, which is an io scheduler thread unless the source
     * switches.
     */
    protected <T> Disposable request(Observable<T> observable, Callback<T> onSuccess, Callback<Throwable> onError) {
        createBuilder(1).show();
        return observable
                .subscribeOn(Schedulers.io())
                .subscribe(wrapSuccess(onSuccess), wrapError(onError));
    }

    protected <T> Consumer<T> wrapSuccess(Callback<T> callback) {
        return t -> acceptSafely(callback, t);
    }

    /**
     * A null callback turns the success path into a no-op. Exceptions thrown by the callback
     * propagate to the Rx subscriber.
     */
    private static void acceptSafely(Callback callback, Object arg) throws Exception {
        if (callback != null) {
            callback.invoke(arg);
        }
    }

    protected Consumer<Throwable> wrapError(Callback<Throwable> callback) {
        return ErrorConsumer.wrap(throwable -> handleError(callback, throwable));
    }

    /**
     * The caller's callback runs first and the code 3 event is posted afterwards, so if the
     * callback throws, the dialog event is not posted.
     */
    private void handleError(Callback callback, Throwable throwable) throws Exception {
        if (callback != null) {
            callback.invoke(throwable);
        }
        createBuilder(3)
                .setMessage(FamilyGuardErrors.getErrorMessage(throwable))
                .show();
    }

    public static class UiEvent {
        public final BaseViewModel viewModel;
        public final int code;
        public final String message;
        public final String buttonText;
        public final DialogInterface.OnClickListener onClickListener;
        public final String secondaryText;
        public final DialogInterface.OnClickListener secondaryListener;
        public final Object tag;

        UiEvent(int code) {
            this(code, null, null, null, null, null, null, null);
        }

        UiEvent(int code,
                BaseViewModel viewModel,
                String message,
                String buttonText,
                DialogInterface.OnClickListener onClickListener,
                String secondaryText,
                DialogInterface.OnClickListener secondaryListener,
                Object tag) {
            this.code = code;
            this.viewModel = viewModel;
            this.message = message;
            this.buttonText = buttonText;
            this.onClickListener = onClickListener;
            this.secondaryText = secondaryText;
            this.secondaryListener = secondaryListener;
            this.tag = tag;
        }
    }

    /**
     * Mutable accumulator for one dialog event. Setters return this for chaining, and repeated
     * calls overwrite earlier values.
     */
    public static class DialogBuilder {
        private final int code;
        private final BaseViewModel viewModel;
        private String message;
        private String buttonText;
        private DialogInterface.OnClickListener onClickListener;
        private String secondaryText;
        private DialogInterface.OnClickListener secondaryListener;
        private Object tag;

        DialogBuilder(int code, BaseViewModel viewModel) {
            this.code = code;
            this.viewModel = viewModel;
        }

        public DialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Replaces any message set by setMessage with a string resource formatted with args
         * through AppContextHolder. Whichever setter runs last wins.
         */
        public DialogBuilder setMessageFormat(int format, Object... args) {
            message = AppContextHolder.getString(format, args);
            return this;
        }

        public DialogBuilder setButton(int resId, DialogInterface.OnClickListener onClickListener) {
            this.buttonText = AppContextHolder.getString(resId);
            this.onClickListener = onClickListener;
            return this;
        }

        public DialogBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Each call builds a fresh UiEvent from the current fields, so one builder can be changed
         * and shown again without altering events already posted. It writes to the enclosing view
         * model's private events field directly.
         */
        public void show() {
            UiEvent event = new UiEvent(code, viewModel, message, buttonText, onClickListener, secondaryText, secondaryListener, tag);
            viewModel.events.postValue(event);
        }
    }
}
