/*
 * Runs task classes in a background Android service, allowing at most one running request per tag.
 * startTask packs the class name, tag, extras and a unique id into an Intent, registers the
 * optional callback under that id and starts the service; onStartCommand turns the Intent into a
 * TaskRequest, acceptRequest decides whether it starts, and accepted requests run on the RxJava io
 * scheduler. The static maps are changed together under a lock on runningTasks. When a run ends,
 * runTask delivers its result to the callbacks bound to it, starts a queued request for the same
 * tag and stops start ids.
 */
package com.meizu.familyguard.task.core;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.meizu.familyguard.task.TaskService;
import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.DeviceCheck;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.schedulers.Schedulers;
import com.meizu.sceneinfo.R;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("unused")
public abstract class TaskServiceAbstract extends Service {
    private static final String TAG = "TaskService";
    private static final AtomicInteger taskIdCounter = new AtomicInteger(1);
    private static final AtomicInteger uniqueIdCounter = new AtomicInteger(1);
    /**
     * Tag to its running request; the tag stays present when a queued request takes over.
     */
    private static final Map<String, TaskRequest> runningTasks = new ConcurrentHashMap<>();
    /**
     * At most one queued request per tag, used only for repeatable requests.
     */
    private static final Map<String, TaskRequest> waitingTasks = new ConcurrentHashMap<>();
    private static final Map<String, Class<? extends TaskRunnable>> classCache = new ConcurrentHashMap<>();
    private static final Map<Integer, PendingTask> callbacks = new ConcurrentHashMap<>();
    /**
     * Start ids of requests folded into a running or queued one; only the latest per tag is kept,
     * and it is stopped once the tag goes idle.
     */
    private final Map<String, Integer> deferredStartIds = new ConcurrentHashMap<>();
    @SuppressWarnings("FieldCanBeLocal")
    private PublishSubject<TaskRequest> requestSubject;

    /**
     * Each call gives a new id, so startTaskNow builds a tag that never matches an earlier one and
     * its request never merges with another.
     */
    protected static int nextTaskId() {
        return taskIdCounter.getAndIncrement();
    }

    /**
     * Hands out 1 to 99999 and then starts again at 1: the call that returns 99999 resets the
     * counter.
     */
    private static int nextUniqueId() {
        int uniqueId = uniqueIdCounter.getAndIncrement();
        if (uniqueId >= 99999) {
            uniqueIdCounter.set(1);
        }
        return uniqueId;
    }

    /**
     * With the tag free, the request becomes the running one and its callback is marked accepted.
     * With the tag busy, a non-repeatable request joins the running one and its callback is marked
     * accepted, so it gets that run's result. A repeatable request takes the single waiting slot,
     * or joins the request already there; its callback is marked waiting either way. Joined
     * requests only leave their start id to stop later. Returning false keeps the request away
     * from scheduleTask.
     */
    private boolean acceptRequest(TaskRequest request) throws Exception {
        synchronized (runningTasks) {
            if (runningTasks.containsKey(request.tag)) {
                if (request.repeatable) {
                    setCallbackState(request, PendingTask.STATE_WAITING);
                    if (waitingTasks.containsKey(request.tag)) {
                        //收到的请求已经在等待队列中了，忽略当前请求
                        deferredStartIds.put(request.tag, request.startId);
                    } else {
                        //将收到的请求进入等待队列
                        waitingTasks.put(request.tag, request);
                    }
                } else {
                    setCallbackState(request, PendingTask.STATE_ACCEPTED);
                    deferredStartIds.put(request.tag, request.startId);
                }
                return false;
            }
            setCallbackState(request, PendingTask.STATE_ACCEPTED);
            runningTasks.put(request.tag, request);
            return true;
        }

    }

    /**
     * The class is looked up by name once and cached, a new instance is made through its
     * no-argument constructor, and any exception from run becomes the error handed to callbacks
     * instead of escaping.
     */
    private void runTask(TaskRequest request, Long start) throws Exception {
        Exception error = null;
        Object result = null;

        try {
            Class<? extends TaskRunnable> clazz = classCache.get(request.className);
            if (clazz == null) {
                clazz = (Class<? extends TaskRunnable>) Class.forName(request.className);
                classCache.put(request.className, clazz);
            }

            result = clazz.newInstance().run(request.extras);
            AppLog.debug(TAG, String.format(Locale.US, "--- %s(%d) SUCCESS", request.name, request.uniqueId));
        } catch (Exception e) {
            error = e;
            AppLog.debug(TAG, String.format(Locale.US, "--- %s(%d) FAIL: %s", request.name, request.uniqueId, e.getMessage()));
            e.printStackTrace();
        }

        Set<PendingTask> completedCallbacks = new HashSet<>();
        TaskRequest nextRequest;
        Integer deferredStartId;
        // A queued request for the tag becomes the running one in the same locked step, so no
        // newcomer can start in between. Accepted callbacks for the tag finish with this result;
        // waiting ones become accepted and get the queued run's result. Example: A runs,
        // repeatable B queues, repeatable C joins B; when A ends only A's callback fires, and when
        // B ends both B's and C's fire.
        synchronized (runningTasks) {
            nextRequest = waitingTasks.remove(request.tag);
            if (nextRequest != null) {
                runningTasks.put(nextRequest.tag, nextRequest);
                deferredStartId = null;
            } else {
                runningTasks.remove(request.tag);
                deferredStartId = deferredStartIds.remove(request.tag);
            }

            for (PendingTask pendingTask : callbacks.values()) {
                if (pendingTask.getTag().equals(request.tag)) {
                    if (pendingTask.getState() == PendingTask.STATE_ACCEPTED) {
                        completedCallbacks.add(pendingTask);
                    } else if (pendingTask.getState() == PendingTask.STATE_WAITING) {
                        pendingTask.updateState(PendingTask.STATE_ACCEPTED);
                    }
                }
            }

            for (PendingTask task : completedCallbacks) {
                callbacks.remove(task.getUniqueId());
            }
        }

        // Delivery happens outside the lock, on the io thread that ran the task.
        notifyCallbacks(completedCallbacks, result, error);

        AppLog.info(TAG, String.format(Locale.US, "--- %s(%d) PROCESS COST: %dms",
                request.name, request.uniqueId, System.currentTimeMillis() - start));
        AppLog.debug(TAG, String.format(Locale.US, "<-- %s(%d) REMOVE", request.name, request.uniqueId));

        if (nextRequest != null) {
            scheduleTask(nextRequest);
        }
        // stopSelf(int) stops the service only if that id is the latest start it received, so
        // newer pending starts keep it running.
        stopSelf(request.startId);
        if (deferredStartId != null) {
            stopSelf(deferredStartId);
        }
    }

    /**
     * A second start with the same name and id while the first runs shares the first run's result
     * instead of running again.
     */
    protected static <T> void startTaskOnce(Context context, long id, String name, Class<? extends TaskRunnable> clazz,
                                            Bundle extra, TaskCallback<T> callback) {
        startTask(context, id, name, clazz, extra, callback, false);
    }

    /**
     * The tag is name + "_" + id, e.g. "sync" and 3 give "sync_3"; requests are merged or queued
     * by it. When DeviceCheck reports the permission missing, nothing starts and the callback is
     * never called.
     */
    public static <T> void startTask(Context context, long id, String name, Class<? extends TaskRunnable> clazz,
                                     Bundle extra, TaskCallback<T> callback, boolean repeatable) {
        Objects.requireNonNull(name, "task name must be not null!");
        if (!DeviceCheck.isPermissionGranted(context)) {
            AppLog.info(TAG, "permission not granted");
            return;
        }

        String tag = name + "_" + id;

        Intent intent = new Intent(context, TaskService.class);
        intent.putExtra("keyTag", tag);
        intent.putExtra("keyTaskName", name);
        intent.putExtra("keyTaskClass", clazz.getName());
        if (extra != null) {
            intent.putExtra("keyBundle", extra);
        }
        intent.putExtra("keyRepeatable", repeatable);

        int uniqueId = nextUniqueId();
        intent.putExtra("keyUniqueId", uniqueId);

        if (callback != null) {
            // The callback is registered before the service starts, so acceptRequest finds it when
            // the request arrives.
            synchronized (runningTasks) {
                PendingTask backup = new PendingTask(tag, uniqueId, callback);
                callbacks.put(uniqueId, backup);
            }
        }

        // From Android O on, this start must be followed by startForeground in the service, which
        // onCreate does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    protected static <T> void startTaskNow(Context context, String name, Class<? extends TaskRunnable> clazz,
                                           Bundle extra, TaskCallback<T> callback) {
        startTaskOnce(context, nextTaskId(), name, clazz, extra, callback);
    }

    private void notifyCallbacks(Set<PendingTask> pendingTasks, Object result, Throwable error) {
        for (PendingTask task : pendingTasks) {
            task.getCallback().deliver(result, error);
        }
    }

    private void setCallbackState(TaskRequest request, int state) {
        PendingTask task = callbacks.get(request.uniqueId);
        if (task != null) {
            task.updateState(state);
        }
    }

    /**
     * The subject is created on the first intent; its filter and subscriber run synchronously on
     * the calling thread, so acceptRequest finishes before onStartCommand returns and only the
     * task body moves to another thread.
     */
    @SuppressLint("CheckResult")
    private void dispatchIntent(Intent intent, int startId) {
        if (requestSubject == null) {
            requestSubject = PublishSubject.create();
            requestSubject.filter(this::acceptRequest)
                    .subscribe(this::scheduleTask, ErrorConsumer.get());
        }

        try {
            requestSubject.onNext(new TaskRequest(intent, startId));
        } catch (Exception e) {
            AppLog.error(TAG, e);
            stopSelf(startId);
        }
    }

    @SuppressLint("CheckResult")
    private void scheduleTask(TaskRequest request) {
        AppLog.debug(TAG, String.format(Locale.US, "--> %s(%d) ADD", request.name, request.uniqueId));
        Observable.just(System.currentTimeMillis())
                .observeOn(Schedulers.io())
                .subscribe(start -> runTask(request, start), ErrorConsumer.get());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.debug(TAG, "onCreate");
        // Needed because startTask uses startForegroundService on these versions; the notification
        // posts to a channel created here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("channel_id", getString(R.string.fg_app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(getApplicationContext(), "channel_id")
                    .setSmallIcon(R.drawable.fg_status_icon)
                    .build();
            notification.flags |= 0x10000000;
            AppLog.debug("NotifyTest", getClass().getName() + " notification flags = " + notification.flags);
            startForeground(1, notification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        AppLog.debug(TAG, "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) return super.onStartCommand(intent, flags, startId);

        dispatchIntent(intent, startId);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        AppLog.debug(TAG, "onTrimMemory level = " + level);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A registered callback with its tag and state: 0 until its request is accepted, WAITING while
     * bound to a queued request, ACCEPTED while bound to the running one. runTask delivers only
     * ACCEPTED ones for the finished tag.
     */
    private static final class PendingTask {
        private static final int STATE_WAITING = 1;
        private static final int STATE_ACCEPTED = 2;
        private final String tag;
        private final int uniqueId;
        private final TaskCallback callback;
        private int state = 0;

        PendingTask(String tag, int uniqueId, TaskCallback callback) {
            this.tag = tag;
            this.uniqueId = uniqueId;
            this.callback = callback;
        }

        private String getTag() {
            return tag;
        }

        private int getUniqueId() {
            return uniqueId;
        }

        private TaskCallback getCallback() {
            return callback;
        }

        private int getState() {
            return state;
        }

        void updateState(int state) {
            this.state = state;
        }

        /**
         * Equality by uniqueId alone keeps each callback once in the completed set.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PendingTask that = (PendingTask) o;
            return uniqueId == that.uniqueId;
        }

        @Override
        public int hashCode() {
            return Objects.hash(uniqueId);
        }
    }
}
