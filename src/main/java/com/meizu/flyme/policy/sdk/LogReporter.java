/*
 * Front end for sending log files: it owns five file senders and a LogStorage, all built from the
 * application context and sharing one executor and debug flag. Each send method configures one
 * long-lived sender through setters (path, channel, key and, where used, config file, type number,
 * flag or extra) and then calls its send. The pending-log methods instead build a fresh
 * LogUploadTask per call with a mode number. Because senders persist, a setting one call leaves
 * unset keeps the value an earlier call gave it, and concurrent calls on one sender share that
 * state.
 */
package com.meizu.flyme.policy.sdk;

import android.content.Context;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;

public class LogReporter {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile LogReporter instance;
    private final Context context;
    private ScheduledExecutorService executor;
    private final boolean isDebug;
    private final FileSenderA fileSenderA;
    private final FileSenderB fileSenderB;
    private final FileSenderC fileSenderC;
    private final FileSenderD fileSenderD;
    private final FileSenderE fileSenderE;
    private final LogStorage storage;

    /**
     * Lazily creates the shared reporter on the first call, using the global executor with debug
     * on; once it exists, the context passed by later callers is not used.
     */
    public static LogReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (LogReporter.class) {
                if (instance == null) {
                    instance = new LogReporter(context, true);
                }
            }
        }
        return instance;
    }

    public LogReporter(Context context, boolean useGlobalThread) {
        this(context, useGlobalThread, true);
    }

    public LogReporter(Context context, boolean useGlobalThread, boolean isDebug) {
        // Only the application context is kept, so the reporter does not hold on to the caller's
        // own context object.
        this.context = context.getApplicationContext();
        this.storage = new LogStorage(this.context);
        // With useGlobalThread false the executor stays null, and null is what every sender and
        // LogUploadTask receives; the cast throws ClassCastException if the global executor is not
        // a ScheduledExecutorService.
        if (useGlobalThread) {
            this.executor = (ScheduledExecutorService) ExecutorProvider.getGlobalExecutor();
        }
        this.isDebug = isDebug;
        this.fileSenderA = new FileSenderA(this.context, this.storage, this.executor, this.isDebug);
        this.fileSenderB = new FileSenderB(this.context, this.storage, this.executor, this.isDebug);
        this.fileSenderC = new FileSenderC(this.context, this.storage, this.executor, this.isDebug);
        this.fileSenderD = new FileSenderD(this.context, this.storage, this.executor, this.isDebug);
        this.fileSenderE = new FileSenderE(this.context, this.storage, this.executor, this.isDebug);
    }

    public boolean sendFileA(String filePath, String channel, String key) {
        this.fileSenderA.setFilePath(filePath);
        this.fileSenderA.setChannel(channel);
        this.fileSenderA.setKey(key);
        return this.fileSenderA.send();
    }

    public boolean sendFileB(String filePath, String channel, String key) {
        this.fileSenderB.setFilePath(filePath);
        this.fileSenderB.setChannel(channel);
        this.fileSenderB.setKey(key);
        return this.fileSenderB.send();
    }

    /**
     * Sender C gets type 2 here and type 3 in sendFileCWithFlag; this method does not set the
     * flag, so the sender keeps whatever a flagged call last set.
     */
    public boolean sendFileC(String filePath, String channel, String key, String configFile) {
        this.fileSenderC.setFilePath(filePath);
        this.fileSenderC.setChannel(channel);
        this.fileSenderC.setKey(key);
        this.fileSenderC.setConfigFile(configFile);
        this.fileSenderC.setType(2);
        return this.fileSenderC.send();
    }

    public boolean sendFileCWithFlag(String filePath, String channel, String key, String configFile, boolean flag) {
        this.fileSenderC.setFilePath(filePath);
        this.fileSenderC.setChannel(channel);
        this.fileSenderC.setKey(key);
        this.fileSenderC.setConfigFile(configFile);
        this.fileSenderC.setType(3);
        this.fileSenderC.setFlag(flag);
        return this.fileSenderC.send();
    }

    /**
     * Sender D gets type 3 here, 2 in sendFileDWithType2, 0 with an extra and 1 in
     * sendFileDWithFlagAndExtra; the methods without an extra leave the previous extra on the
     * sender.
     */
    public boolean sendFileD(String filePath, String channel, String key, String configFile) {
        this.fileSenderD.setFilePath(filePath);
        this.fileSenderD.setChannel(channel);
        this.fileSenderD.setKey(key);
        this.fileSenderD.setConfigFile(configFile);
        this.fileSenderD.setType(3);
        return this.fileSenderD.send();
    }

    public boolean sendFileDWithType2(String filePath, String channel, String key, String configFile) {
        this.fileSenderD.setFilePath(filePath);
        this.fileSenderD.setChannel(channel);
        this.fileSenderD.setKey(key);
        this.fileSenderD.setConfigFile(configFile);
        this.fileSenderD.setType(2);
        return this.fileSenderD.send();
    }

    /**
     * Sender E gets type 2 here, 0 in sendFileEWithExtra and 1 in sendFileEWithFlagAndExtra, the
     * only difference between those last two.
     */
    public boolean sendFileE(String filePath, String channel, String key, String configFile) {
        this.fileSenderE.setFilePath(filePath);
        this.fileSenderE.setChannel(channel);
        this.fileSenderE.setKey(key);
        this.fileSenderE.setConfigFile(configFile);
        this.fileSenderE.setType(2);
        return this.fileSenderE.send();
    }

    public boolean sendFileEWithExtra(String filePath, String channel, String key, String configFile, String extra) {
        this.fileSenderE.setFilePath(filePath);
        this.fileSenderE.setChannel(channel);
        this.fileSenderE.setKey(key);
        this.fileSenderE.setConfigFile(configFile);
        this.fileSenderE.setType(0);
        this.fileSenderE.setExtra(extra);
        return this.fileSenderE.send();
    }

    public boolean sendFileEWithFlagAndExtra(String filePath, String channel, String key, String configFile, String extra) {
        this.fileSenderE.setFilePath(filePath);
        this.fileSenderE.setChannel(channel);
        this.fileSenderE.setKey(key);
        this.fileSenderE.setConfigFile(configFile);
        this.fileSenderE.setType(1);
        this.fileSenderE.setExtra(extra);
        return this.fileSenderE.send();
    }

    public boolean sendFileDWithExtra(String filePath, String channel, String key, String configFile, String extra) {
        this.fileSenderD.setFilePath(filePath);
        this.fileSenderD.setChannel(channel);
        this.fileSenderD.setKey(key);
        this.fileSenderD.setConfigFile(configFile);
        this.fileSenderD.setType(0);
        this.fileSenderD.setExtra(extra);
        return this.fileSenderD.send();
    }

    /**
     * Unlike the other C variants, the type number comes from the caller instead of being fixed.
     */
    public boolean sendFileCWithType(String filePath, String channel, String key, String configFile, int type, boolean flag) {
        this.fileSenderC.setFilePath(filePath);
        this.fileSenderC.setChannel(channel);
        this.fileSenderC.setKey(key);
        this.fileSenderC.setConfigFile(configFile);
        this.fileSenderC.setType(type);
        this.fileSenderC.setFlag(flag);
        return this.fileSenderC.send();
    }

    public boolean sendFileDWithFlagAndExtra(String filePath, String channel, String key, String configFile, String extra) {
        this.fileSenderD.setFilePath(filePath);
        this.fileSenderD.setChannel(channel);
        this.fileSenderD.setKey(key);
        this.fileSenderD.setConfigFile(configFile);
        this.fileSenderD.setType(1);
        this.fileSenderD.setExtra(extra);
        return this.fileSenderD.send();
    }

    /**
     * Each pending-log call builds its own LogUploadTask, so nothing carries over between calls;
     * mode 0 sends with only a channel.
     */
    public boolean sendPendingLogs(String channel) {
        LogUploadTask task = new LogUploadTask(this.context, this.executor, this.isDebug);
        task.setMode(0);
        task.setChannel(channel);
        return task.send();
    }

    /**
     * Mode 1 sends the given ids; calling with no ids passes an empty array.
     */
    public boolean sendPendingLogsByIds(String channel, int... idList) {
        LogUploadTask task = new LogUploadTask(this.context, this.executor, this.isDebug);
        task.setIds(idList);
        task.setChannel(channel);
        task.setMode(1);
        return task.send();
    }

    /**
     * Mode 2 sends with the given message.
     */
    public boolean sendPendingLogsWithMessage(String channel, String message) {
        LogUploadTask task = new LogUploadTask(this.context, this.executor, this.isDebug);
        task.setMode(2);
        task.setMessage(message);
        task.setChannel(channel);
        return task.send();
    }

    /**
     * Passes straight through to the LogStorage the senders also use.
     */
    public Future2<String> uploadFile(String key, String payload, String currentPayload, File file) {
        return this.storage.uploadFile(key, payload, currentPayload, file);
    }

    /**
     * Only the five senders change; isDebug is final, so LogUploadTask instances built later still
     * get the constructor's value.
     */
    public void setDebugEnabled(boolean enabled) {
        this.fileSenderA.setDebugEnabled(enabled);
        this.fileSenderB.setDebugEnabled(enabled);
        this.fileSenderC.setDebugEnabled(enabled);
        this.fileSenderE.setDebugEnabled(enabled);
        this.fileSenderD.setDebugEnabled(enabled);
    }
}
