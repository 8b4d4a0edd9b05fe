/*
 * Binds to the digital wellbeing service in this app's own package and hands callers its
 * interface, blocking until the binding completes. getService starts a bind when no interface is
 * held, then waits on a shared lock. The connection callback stores the interface and wakes every
 * waiter. disconnect and a lost connection clear the interface, so the next getService binds
 * again.
 */
package com.meizu.familyguard.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface;
import com.meizu.flyme.policy.sdk.AppContextHolder;

public class DigitalWellbeingClient {

    /**
     * Guards the service field between waiting callers and the connection callback.
     */
    private final Object lock = new Object();
    private IDigitalWellbeingInterface service;
    private DigitalWellbeingConnection connection;


    public DigitalWellbeingClient(Context context) {
        connection = new DigitalWellbeingConnection();
    }

    /**
     * bind to the digital wellbeing service
     */
    protected void bindService2(Intent intent) {
        AppContextHolder.getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Blocks with no timeout until the service connects. Call it off the main thread: the
     * connection callback is delivered there and could not run while the main thread waits.
     * Interrupting the waiting thread ends the wait with InterruptedException.
     */
    public IDigitalWellbeingInterface getService() throws InterruptedException {
        Intent intent = new Intent("com.meizu.digitalwellbeing.dws");
        intent.setPackage(AppContextHolder.getContext().getPackageName());

        if (this.service == null) {
            // 服务为空时触发服务绑定
            bindService2(intent);
        }
        synchronized (lock) {
            // Loops because wait can return before the field is set; the field is rechecked under
            // the lock on each wake.
            while (true) {
                IDigitalWellbeingInterface service = this.service;
                if (service != null) {
                    return service;
                }
                lock.wait();
            }
        }
    }

    /**
     * Exceptions from unbinding, for example when nothing is bound, are ignored.
     */
    protected void disconnect() {
        try {
            service = null;
            AppContextHolder.getContext().unbindService(connection);
        } catch (Exception e) {
        }
    }


    class DigitalWellbeingConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (lock) {
                DigitalWellbeingClient.this.service = IDigitalWellbeingInterface.Stub.asInterface(service);
                lock.notifyAll();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    }


}
