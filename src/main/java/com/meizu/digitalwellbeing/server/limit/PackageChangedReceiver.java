/*
 * Maps package install, removal and update broadcasts to service commands. An added package gives
 * 1, another package's full removal gives 2, and this app's own replacement or removal gives 9.
 * Unhandled actions, and replacements of other packages, return before any work starts. For the
 * handled cases it refreshes the package list through PackageUtils and then starts the service
 * with the package name on an io thread, while goAsync keeps the broadcast alive until doFinally
 * finishes it.
 */
package com.meizu.digitalwellbeing.server.limit;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.digitalwellbeing.utils.PackageUtils;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Completable;
import com.meizu.flyme.policy.sdk.DeviceCheck;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.flyme.policy.sdk.ServiceGate;

public class PackageChangedReceiver extends BroadcastReceiver {


    @SuppressLint("CheckResult")
    @Override
    public void onReceive(final Context context, Intent intent) {
        final Intent serviceIntent = new Intent();

        // Logged before the gate check, so filtered broadcasts still show up in the log.
        Log.d("PackageChangedReceiver", "onReceive action = " + intent.getAction());

        if ( (!ServiceGate.isOpen(context)  && !DeviceCheck.isAllowed(context))){
            ServiceGate.onClosed();
            return;
        }

        final String currentPackageName = context.getPackageName();

        // Without data there is no package name, so nothing is sent.
        if (intent.getData() == null){
            return;
        }

        final String targetPackageName = intent.getData().getSchemeSpecificPart();
        Log.d("PackageChangedReceiver", "onReceive action = " + intent.getAction() + " targetPackageName = " + targetPackageName);
        serviceIntent.setPackage(currentPackageName);
        serviceIntent.setAction("com.meizu.digitalwellbeing.dws");
        String action = intent.getAction();
        // There is no EXTRA_REPLACING test here, so the ADDED broadcast that is part of an update
        // also sends command 1.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            serviceIntent.putExtra("command_id", 1);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            if (TextUtils.equals(targetPackageName,currentPackageName)){
                serviceIntent.putExtra("command_id", 9);
            }else {
                serviceIntent.putExtra("command_id", 2);
            }
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            if (TextUtils.equals(targetPackageName,currentPackageName)){
                serviceIntent.putExtra("command_id", 9);
            }else {
                return;
            }
        } else if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            serviceIntent.putExtra("command_id", 9);
        }else {
            return;
        }

        final PendingResult pendingResult = goAsync();
        Completable.complete().subscribeOn(Schedulers.io()).doFinally(pendingResult::finish).subscribe(
                ()->{
                    // Runs on the io thread before the service start, so the package list is
                    // refreshed before the command goes out.
                    PackageUtils.getInstance(context).requestPackages();
                    // This reads the same scheme-specific part as targetPackageName.
                    serviceIntent.putExtra("packageName", intent.getData().getSchemeSpecificPart());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(serviceIntent);
                    } else {
                        context.startService(serviceIntent);
                    }
                }, ErrorConsumer.create()
        );

    }
}
