/*
 * Reads a task request back out of the extras that startTask writes into the service Intent,
 * together with the start id the service received.
 */
package com.meizu.familyguard.task.core;

import android.content.Intent;
import android.os.Bundle;

import java.util.Objects;

class TaskRequest {
    final int uniqueId;
    final String name;
    final String className;
    final Bundle extras;
    final boolean repeatable;
    final String tag;
    final int startId;

    /**
     * Throws NullPointerException when the intent, its extras, or the name, class or tag entries
     * are missing; dispatchIntent catches it. A missing unique id becomes -1, which matches no
     * callback, and the nested bundle may be null.
     */
    TaskRequest(Intent intent, int startId) {
        Objects.requireNonNull(intent, "intent must be not null");
        Bundle extra = intent.getExtras();
        Objects.requireNonNull(extra, "extra must be not null");
        uniqueId = extra.getInt("keyUniqueId", -1);

        name = Objects.requireNonNull(extra.getString("keyTaskName"));
        className = Objects.requireNonNull(extra.getString("keyTaskClass"));
        extras = extra.getBundle("keyBundle");
        repeatable = extra.getBoolean("keyRepeatable", false);
        tag = Objects.requireNonNull(extra.getString("keyTag"));
        this.startId = startId;
    }
}
