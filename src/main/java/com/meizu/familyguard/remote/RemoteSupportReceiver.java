/*
 * Handles a broadcast carrying remote-assistance push data and forwards it to the server.
 * onReceive moves the intent onto an RxJava io thread. handleRemoteData parses the JSON extra into
 * a RemotePushEntry, finds the active user and the matching relation, and logs the receipt.
 * acquireForwardingRoomId2 then sends the raw JSON through LimitApiService. Each stage stops with
 * a log line when the data is missing, the status code is not 200, or no user or relation is
 * found. The server result is recorded through RemoteEventLogger as 1 for success and 2 for
 * failure.
 */
package com.meizu.familyguard.remote;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.meizu.familyguard.RelationUtils;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.db.entity.User;
import com.meizu.familyguard.net.entity.RemotePushEntry;
import com.meizu.flyme.policy.sdk.AppLog;
import io.reactivex.Observable;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.flyme.policy.sdk.FamilyGuardException;
import com.meizu.flyme.policy.sdk.LimitApiService;
import com.meizu.flyme.policy.sdk.RemoteEventLogger;
import io.reactivex.schedulers.Schedulers;

public class RemoteSupportReceiver extends BroadcastReceiver {
    private static final String TAG = "RemoteSupportReceiver";

    /**
     * Runs on an io thread. Any exception from parsing, the database or a null nested field of the
     * entry is caught by the outer catch and only logged.
     */
    private void handleRemoteData(Intent intent) {
        String remoteDataStr = intent.getStringExtra("remote_data_key");
        try {
            if (remoteDataStr != null) {
                RemotePushEntry remotePushEntry = JSON.parseObject(remoteDataStr, RemotePushEntry.class);
                String roomId = remotePushEntry.roomId;
                int code = remotePushEntry.statusCode;

                AppLog.debug(TAG, "### roomId=" + roomId + ";statusCode=" + code);

                // Only a 200 status with a non-null room id goes on; any other code or a missing
                // room id falls to the error log below.
                if(code == 200 && roomId != null) {
                    User user = FamilyGuardDatabase.getInstance().getUserDao().getActiveUserAccount();
                    if(user == null) {
                        return;
                    }
                    // The phone used for the lookup depends on the active user's role. When
                    // isGuardian returns true the patienter's phone is matched, otherwise the
                    // helper's.
                    boolean isChild = RelationUtils.isGuardian(user);
                    RelationUser relation = RemoteSupportUtils.findRelation(user.id, isChild ? remotePushEntry.patienter.phone : remotePushEntry.helper.phone);
                    if (relation == null) {
                        AppLog.error(TAG, "not find relation by " + remotePushEntry.patienter.phone);
                        return;
                    }

                    RemoteEventLogger.logRemoteReceiver(relation.id, relation.relationType, relation.relationState);

                    // The original JSON string is forwarded unchanged, not the parsed entry.
                    acquireForwardingRoomId2(relation, remoteDataStr);
                } else {
                    AppLog.error(TAG, "acquire remote support fail !");
                }
            } else {
                AppLog.error(TAG, "content is null !" );
            }

        } catch (Exception e) {
            AppLog.exception(TAG, "happen Exception !", e);
        }
    }


    /**
     * The returned Disposable is not kept, so nothing cancels the request once it has started. A
     * FamilyGuardException with code 302 is only logged as offline; no retry follows.
     */
    @SuppressLint("CheckResult")
    public void acquireForwardingRoomId2(RelationUser relationUser, String data) {
        AppLog.debug(TAG, "acquireForwardingRoomId() called");
        LimitApiService.get()
                .acquireForwardingRoomId(relationUser, data)
                .subscribe(s -> {
                    AppLog.debug(TAG, "acquireForwardingRoomId complete !");
                    RemoteEventLogger.logRemoteRequest(relationUser.id, relationUser.relationType, relationUser.relationState, 1);
                }, ErrorConsumer.wrap(t -> {
                    RemoteEventLogger.logRemoteRequest(relationUser.id, relationUser.relationType, relationUser.relationState, 2);

                    if (t instanceof FamilyGuardException) {
                        if (((FamilyGuardException) t).code == 302) {
                            AppLog.debug(TAG, "user offline !");
                        }
                    }
                }));
    }

    @SuppressLint("CheckResult")
    @Override
    public void onReceive(Context context, final Intent intent) {
        AppLog.debug(TAG, "###  [remoteSupport] action=" + intent.getAction());

        // Observable.just with subscribeOn(Schedulers.io()) moves the parsing and database lookups
        // off the main thread that onReceive runs on.
        Observable.just(intent)
                .subscribeOn(Schedulers.io())
                .subscribe(received -> RemoteSupportReceiver.this.handleRemoteData(received), ErrorConsumer.create());
    }
}
