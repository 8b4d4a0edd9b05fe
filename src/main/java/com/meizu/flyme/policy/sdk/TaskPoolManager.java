/*
 * Runs CacheTask jobs on a subclass-supplied thread pool and keeps a map from each pending task to
 * its Future, so a task already in the map is not queued twice. submit checks the map, sets the
 * shared listener on the task, hands it to the executor and records the Future. When the task
 * reports completion through that listener, removeTask drops its entry so an equal task can be
 * submitted again. Every map access runs in a method synchronized on this manager.
 */
package com.meizu.flyme.policy.sdk;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class TaskPoolManager {
    private ConcurrentHashMap<CacheTask, Future<?>> futures = new ConcurrentHashMap<>();

    /**
     * Null until a subclass assigns it; until then submit ignores every task.
     */
    protected ThreadPoolExecutor executor;

    protected CacheTask.TaskListener listener = new CacheTask.TaskListener() {
        @Override
        public final void onTaskFinished(CacheTask task) {
            removeTask(task);
        }
    };

    private synchronized void addFuture(CacheTask cacheTask, Future<?> future) {
        try {
            futures.put(cacheTask, future);
        } catch (Throwable t) {
            ErrorReporter.report(t, "TPool", "addQueue");
            t.printStackTrace();
        }
    }

    private synchronized boolean containsTask(CacheTask task) {
        boolean result = false;

        try {
            result = futures.containsKey(task);
        } catch (Throwable t) {
            ErrorReporter.report(t, "TPool", "contain");
            t.printStackTrace();
        }

        return result;
    }

    protected final synchronized void removeTask(CacheTask cacheTask) {
        try {
            futures.remove(cacheTask);
        } catch (Throwable t) {
            ErrorReporter.report(t, "TPool", "removeQueue");
            t.printStackTrace();
        }
    }

    public final synchronized void submit(CacheTask cacheTask) {
        Future<?> future = null;
        // Duplicates are found by the task's equals and hashCode, since the task is the map key.
        if (containsTask(cacheTask)) return;

        if (executor == null || executor.isShutdown()) return;

        cacheTask.listener = listener;

        try {
            future = executor.submit(cacheTask);
        } catch (RejectedExecutionException e) {
            // A rejected task is reported and never recorded, so a later submit of it is tried
            // again.
            ErrorReporter.report(e, "TPool", "addTask");
            return;
        }

        if (future == null) return;

        addFuture(cacheTask, future);
    }
}
