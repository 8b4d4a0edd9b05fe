/*
 * Turns notification intents into actions: a sender builds the intent with createNotifyIntent and
 * the put helpers, and onCreate reads the same extras back. On launch the activity cancels the
 * matching notification, collapses the status bar through NotifyStatusHelper, resolves the
 * relation user from the intent and dispatches the action code. The action may be a timeline
 * operation, the child-mode settings screen or a wrapped PendingIntent, and then the activity
 * finishes at once without showing anything. The static put and get methods share the extra keys,
 * so sender and receiver must use the same pair.
 */
package com.meizu.familyguard.notify;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.familyguard.ui.main.MasterHealthFragment;
import com.meizu.familyguard.ui.FamilyGuardActivityUtils;
import com.meizu.familyguard.ui.timeline.TimelineOperations;
import com.meizu.flyme.policy.sdk.AppContextHolder;

public class NotifyActivity extends BaseActivity {
    /**
     * Builds the implicit intent with the notify action; each put helper returns the same intent
     * so calls can be nested, e.g. putNumber(putEventId(createNotifyIntent(5, 20), 7L), number).
     */
    public static Intent createNotifyIntent(int notifyId, int action) {
        Intent intent = new Intent("com.meizu.familyguard.NOTIFY");
        intent.putExtra("keyNotifyId", notifyId);
        intent.putExtra("keyNotifyAction", action);
        return intent;
    }

    public static Intent putEventId(Intent intent, long eventId) {
        intent.putExtra("keyEventId", eventId);
        return intent;
    }

    /**
     * Returns -1 when no event id was put, and dispatchAction passes that value on unchanged to
     * the timeline operations.
     */
    public static long getEventId(Intent intent) {
        return intent.getLongExtra("keyEventId", -1L);
    }

    public static Intent putNumber(Intent intent, String number) {
        intent.putExtra("keyNumber", number);
        return intent;
    }

    public static String getNumber(Intent intent) {
        return intent.getStringExtra("keyNumber");
    }

    public static Intent putFrom(Intent intent, int from) {
        intent.putExtra("keyFrom", from);
        return intent;
    }

    /**
     * Defaults to 0 when the extra is absent.
     */
    public static int getFrom(Intent intent) {
        return intent.getIntExtra("keyFrom", 0);
    }

    public static Intent putProxyPendingIntent(Intent intent, PendingIntent pendingIntent) {
        intent.putExtra("keyNotifyProxyPendingIntent", pendingIntent);
        return intent;
    }

    public static PendingIntent getProxyPendingIntent(Intent intent) {
        return intent.getParcelableExtra("keyNotifyProxyPendingIntent");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            int notifyId = intent.getIntExtra("keyNotifyId", -1);
            int notifyAction = intent.getIntExtra("keyNotifyAction", -1);
            // A missing id reads as -1, so only positive ids cancel; 0 and absent ids skip both
            // the cancel and the status-bar collapse.
            if (notifyId > 0) {
                // Cancel notification and collapse StatusBar
                NotifyStatusHelper.cancelNotification(notifyId);
                NotifyStatusHelper.collapseStatusBar(AppContextHolder.getContext());
            }

            // Dispatch different action according to different notifyAction.
            RelationUser selfUser = RelationUtils.getRelationFromIntent(intent);
            dispatchAction(this, notifyAction, selfUser, intent);
        }
        // Runs on every path, including a null intent, so the activity never stays on screen.
        finish();
    }

    /**
     * Maps each code to one operation: codes 1 and 2 share the location path, and the pairs 10/11
     * and 30/31 differ only in the fourth argument (1 versus 0). Unknown codes do nothing,
     * including the -1 read when the action extra is missing.
     */
    private void dispatchAction(final Context context, final int notifyAction, final RelationUser relationUser, final Intent intent) {
        switch (notifyAction) {
            case 0:
                FamilyGuardActivityUtils.reEnter(relationUser);
                break;
            case 1:
            case 2:
                TimelineOperations.openLocation(context, relationUser, getEventId(intent), 2);
                break;
            case 3:
                TimelineOperations.deleteRelation(context, relationUser, getEventId(intent));
                break;
            case 10:
                TimelineOperations.recordOperation(null, relationUser.id, getEventId(intent), 1, 2);
                break;
            case 11:
                TimelineOperations.recordOperation(null, relationUser.id, getEventId(intent), 0, 2);
                break;
            case 20:
                TimelineOperations.confirmBlacklist(null, relationUser.id, getEventId(intent), getNumber(intent), 2, getFrom(intent));
                break;
            case 21:
                TimelineOperations.restoreBlacklist(relationUser.id, getEventId(intent), getNumber(intent), 2, getFrom(intent));
                break;
            case 30:
                TimelineOperations.sendOperation(null, relationUser.id, getEventId(intent), 1, 2);
                break;
            case 31:
                TimelineOperations.sendOperation(null, relationUser.id, getEventId(intent), 0, 2);
                break;
            case 32:
                TimelineOperations.resetOperationStatus(null, relationUser.id);
                break;
            case 53:
                openChildModeSettings(relationUser);
                break;
            case 99:
                sendProxyPendingIntent(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Forwards to the PendingIntent stored by putProxyPendingIntent; if it was cancelled, the
     * stack trace is only printed.
     */
    private void sendProxyPendingIntent(Intent intent) {
        try {
            PendingIntent pendingIntent = getProxyPendingIntent(intent);
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills both fields with the same user id as text, serializes them to JSON with fastjson and
     * passes that string as the relation extra of the child-mode settings intent. A failed start,
     * such as when no activity handles the action, is printed and ignored.
     */
    private void openChildModeSettings(RelationUser relationUser) {
        MasterHealthFragment.RelationData relationData = new MasterHealthFragment.RelationData();
        relationData.imsi = String.valueOf(relationUser.id);
        relationData.relationImsi = String.valueOf(relationUser.id);
        Intent intent = new Intent("com.meizu.breakingscam.childmode.SETTINGS");
        intent.putExtra("relation", JSON.toJSONString(relationData));
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
