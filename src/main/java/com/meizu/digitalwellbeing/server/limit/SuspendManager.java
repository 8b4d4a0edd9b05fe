/*
 * Collects suspend and unsuspend requests and applies them in one batch on its own looper thread,
 * about one second after the latest request. The singleton's constructor starts WorkThread and
 * blocks until that thread has created MessageHandler, so handler is set before getInstance
 * returns. scheduleSuspend files packages in pendingSuspends by dialog message and re-posts
 * message 666. The handler's flush passes each group to SuspendedUtils.suspendPackages and then
 * empties the map. Both sides hold the SuspendManager monitor while touching the map, so a flush
 * and a new request never interleave.
 */
package com.meizu.digitalwellbeing.server.limit;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.meizu.digitalwellbeing.utils.LogUtil;
import com.meizu.flyme.policy.sdk.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuspendManager {

    // dialog message -> packages waiting to be (un)suspended with that message
    private final Map<String, List<String>> pendingSuspends = new HashMap<>();
    private Handler handler;
    private static SuspendManager instance;

    private SuspendManager() {
        WorkThread mWorkThread = new WorkThread("SuspendManager-WorkThread");
        mWorkThread.start();
        // Wait until the worker thread has created the handler.
        boolean interrupted = false;
        // The loop, rather than a single wait, guards against spurious wakeups. An interrupt is
        // remembered and waiting goes on, because returning with a null handler would leave
        // scheduleSuspend posting to null.
        synchronized (this) {
            while (handler == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    public static synchronized SuspendManager getInstance() {
        if (instance == null) {
            instance = new SuspendManager();
        }
        return instance;
    }

    public void release() {
    }

    private class WorkThread extends Thread {
        public WorkThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            super.run();
            // prepare must run before the handler is built on myLooper. The handler is published
            // under the same monitor the constructor waits on, and notifyAll wakes it.
            Looper.prepare();
            synchronized (SuspendManager.this) {
                handler = new MessageHandler(Looper.myLooper());
                SuspendManager.this.notifyAll();
            }
            Looper.loop();
        }
    }

    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {
        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Holding the lock here makes scheduleSuspend callers wait until the whole batch has
            // been sent to the package manager.
            synchronized (SuspendManager.this) {
                if (msg == null) return;
                switch (msg.what) {
                    case 666:
                        List<String> packages;
                        // Each "Cancel" group is unsuspended and every other key is used as the
                        // suspend dialog text. For example, {"Cancel": [a], M: [b]} unsuspends a
                        // and suspends b with M.
                        for (String dialogMessage : pendingSuspends.keySet()) {
                            if (TextUtils.equals(dialogMessage, "Cancel")) {
                                packages = pendingSuspends.get(dialogMessage);
                                if (packages != null) {
                                    SuspendedUtils.suspendPackages(packages.toArray(new String[packages.size()]), false, "Cancel");
                                }
                            } else {
                                packages = pendingSuspends.get(dialogMessage);

                                SuspendedUtils.suspendPackages(packages.toArray(new String[packages.size()]), true, dialogMessage);
                            }
                        }
                        // Cleared only after the loop, so the key set is not changed while it is
                        // being iterated; requests made later start a new batch.
                        pendingSuspends.clear();
                        break;
                }
            }
        }
    }

    public void scheduleSuspend(String[] packages, boolean suspend, String dialogMessage) {
        synchronized (SuspendManager.this) {
            AppLog.debug("SuspendManager", "scheduleSuspend packages = " + LogUtil.arrayToString(packages) + " suspend = " + suspend + " dialogMessage = " + dialogMessage);
            // All unsuspend requests share the "Cancel" key, so the empty check below can only
            // reject a suspend with no message.
            if (!suspend) {
                dialogMessage = "Cancel";
            }
            if (TextUtils.isEmpty(dialogMessage)) {
                AppLog.error("SuspendManager", "illegal dialogMessage = " + dialogMessage);
                return;
            }
            List<String> pendingPackages = pendingSuspends.get(dialogMessage);
            if (pendingPackages == null) {
                pendingPackages = new ArrayList<>();
                pendingSuspends.put(dialogMessage, pendingPackages);
            }
            pendingPackages.addAll(Arrays.asList(packages));

            // a package keeps only its latest dialog message
            for (String s : pendingSuspends.keySet()) {
                if (!TextUtils.equals(s, dialogMessage)) {
                    List<String> strings = pendingSuspends.get(s);
                    if (strings != null) {
                        // For example, scheduling p with M and then with "Cancel" takes p out of
                        // M's list, so the flush only unsuspends it. An emptied list is still
                        // flushed, and doPackagesSuspend returns at once for it.
                        strings.removeAll(Arrays.asList(packages));
                    }
                }
            }

            Message suspendMsg = Message.obtain(handler, 666);
            suspendMsg.setTarget(handler);
            // Dropping the queued 666 before posting debounces the calls: calls at 0 ms and 600 ms
            // give one flush at about 1600 ms covering both.
            handler.removeMessages(666);
            handler.sendMessageDelayed(suspendMsg, 1000);
        }
    }
}
