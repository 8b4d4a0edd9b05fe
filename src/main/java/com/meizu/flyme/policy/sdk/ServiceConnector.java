/*
 * Binds to the service described by the subclass's getIntent and exposes the connection state and
 * the received IBinder as LiveData. Binding is requested when the object is built and again on
 * each init call. Connecting posts the binder and true, while losing the service or calling unbind
 * posts false and a null binder, all through postValue, so observers see them later on the main
 * thread.
 */
package com.meizu.flyme.policy.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public abstract class ServiceConnector implements LimitSource {
    private Context context;

    private MutableLiveData<Boolean> connected = new MutableLiveData<>();
    private MutableLiveData<Object> binder = new MutableLiveData<>();
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            binder.postValue(iBinder);
            connected.postValue(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            connected.postValue(false);
            binder.postValue(null);
        }
    };

    public ServiceConnector(Context context) {
        this.context = context;
        connected.setValue(false);
        // getIntent runs here, before any subclass constructor body, so implementations must not
        // rely on subclass fields.
        context.bindService(getIntent(), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    protected abstract Intent getIntent();

    @Override
    public void unbind() {
        context.unbindService(serviceConnection);
        // Android does not call onServiceDisconnected after an explicit unbind, so the cleared
        // state is posted here.
        connected.postValue(false);
        binder.postValue(null);
    }

    @Override
    public LiveData<Boolean> getConnected() {
        return connected;
    }

    @Override
    public LiveData<Object> getBinder() {
        return binder;
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public void init() {
        context.bindService(getIntent(), serviceConnection, Context.BIND_AUTO_CREATE);
    }
}
