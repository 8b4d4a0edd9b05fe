/*
 * Loads a package's app icon as a Drawable for one relation. It looks up the package's stored
 * record, takes the URL held in the record's imei field or builds a server icon path, and fetches
 * the image synchronously through Glide.
 */
package com.meizu.flyme.policy.sdk;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.DeviceRecord;
import com.bumptech.glide.Glide;

import java.util.concurrent.ExecutionException;

public class AppIconLoader extends PausableDataLoader<String, Drawable> {
    private int iconVersion = -1;
    private long relationId;

    public AppIconLoader(long relationId) {
        this.relationId = relationId;
    }

    @Override
    protected Drawable loadFromSource(KeySource<String> keySource) {
        DeviceRecord record;
        String packageName = keySource.get();
        if (this.iconVersion < 0) {
            this.iconVersion = FamilyGuardDatabase.getInstance().getRelationDao().getByRelationId(this.relationId).iconVersion;
        }
        // An empty package name or no stored record for this relation yields null with no network
        // call, because the lookup inside the condition runs only once the name is non-empty.
        if (TextUtils.isEmpty(packageName) || (record = FamilyGuardDatabase.getInstance().getAppPackageDao().findByPackage(this.relationId, packageName)) == null) {
            return null;
        }
        String iconUrl = record.imei;
        // With no stored URL, the fallback is the configured server URL plus
        // app_icon/<package>.png, so com.example.app ends in app_icon/com.example.app.png.
        if (TextUtils.isEmpty(iconUrl)) {
            iconUrl = EnvConfig.getInstance(null).getConfig().getServerUrl() + "app_icon/" + packageName + ".png";
        }
        try {
            // submit().get() blocks until Glide finishes, so this must run off the main thread; a
            // load failure and an interrupt both return null.
            return Glide.with(AppContextHolder.getContext()).asDrawable().load(Uri.parse(iconUrl)).submit().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            return null;
        } catch (InterruptedException e2) {
            e2.printStackTrace();
            return null;
        }
    }
}
