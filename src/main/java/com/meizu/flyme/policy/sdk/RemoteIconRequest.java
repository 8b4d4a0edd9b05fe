/*
 * Loads a child app's icon as a Drawable for the Request pipeline, keyed by package name, through
 * an AppIconLoader bound to one relation.
 */
package com.meizu.flyme.policy.sdk;

import android.graphics.drawable.Drawable;

/**
 * Icon of a child's app, through AppIconLoader.
 */
public class RemoteIconRequest extends Request<String, Drawable> {
    private final AppIconLoader loader;

    public RemoteIconRequest(DrawableCache cache, long relationId) {
        super(cache);
        loader = new AppIconLoader(relationId);
    }

    @Override
    protected Drawable loadValue(String packageName) {
        // Runs off the main thread. The package name is wrapped in a key-source lambda, the form
        // the loader takes.
        return loader.loadFromSource(() -> packageName);
    }
}
