/*
 * Handles package installs in the user with id 999 and forwards each added package name to the
 * app's service as command_id 6. The service start runs on an RxJava io thread while goAsync keeps
 * the broadcast alive, and doFinally releases the broadcast whether the start succeeds or throws.
 */
package com.meizu.digitalwellbeing.server.limit;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.meizu.flyme.policy.sdk.AppLog;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Completable;
import com.meizu.flyme.policy.sdk.DeviceCheck;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.flyme.policy.sdk.ServiceGate;

public class ClonePackageChangedReceiver extends BroadcastReceiver {


    /**
     * CheckResult is suppressed because the Disposable returned by subscribe is not kept.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onReceive(final Context context, Intent intent) {
        if (!ServiceGate.isOpen(context)  && !DeviceCheck.isAllowed(context)){
            ServiceGate.onClosed();
            return;
        }
        final String targetPackageName = intent.getData().getSchemeSpecificPart();
        // If the user-handle extra is missing, it defaults to 0, which the check below then drops.
        int userId = intent.getIntExtra(Intent.EXTRA_USER_HANDLE, 0);
        AppLog.log("OUPCR", "action = " + intent.getAction() + " package = " + targetPackageName + " userId = " + userId);
        if (userId != 999) {//过滤除双开空间以外的后台行为
            return;
        }
        if (TextUtils.equals(intent.getAction(),Intent.ACTION_PACKAGE_ADDED)) {
            final Intent serviceIntent = new Intent();
            serviceIntent.setPackage(context.getPackageName());
            serviceIntent.setAction("com.meizu.digitalwellbeing.dws");
            serviceIntent.putExtra("command_id", 6);
            // goAsync has to be called before onReceive returns; the returned PendingResult is
            // finished by doFinally once the io work ends.
            final PendingResult pendingResult = goAsync();
            // Completable.complete() subscribed on Schedulers.io() just runs the lambda on an io
            // thread. Errors go to the consumer from ErrorConsumer.create().
            Completable.complete().subscribeOn(Schedulers.io()).doFinally(pendingResult::finish).subscribe(
                    ()->{
                        serviceIntent.putExtra("packageName", targetPackageName);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(serviceIntent);
                        } else {
                            context.startService(serviceIntent);
                        }
                    }, ErrorConsumer.create()
            );
        }
    }


}
