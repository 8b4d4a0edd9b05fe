/*
 * Shows one app's icon and title in a preference row, filled by two Request loaders keyed by a
 * package name. On each bind, reusable holders are pointed at the newly bound views, and each
 * loader gets a provider that reads the package name only when queried. Each holder has a loading
 * state and a value state, and a missing icon falls back to the default app drawable.
 */
package com.meizu.familyguard.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.meizu.flyme.policy.sdk.KeySource;
import com.meizu.flyme.policy.sdk.Request;
import com.meizu.flyme.policy.sdk.Value;
import com.meizu.sceneinfo.R;

/**
 * Binding calls each loader that is set, and only the three-argument constructor sets them.
 */
public class PackagePreference extends Preference {

    private Request iconLoader;
    /**
     * The holder is created on the first bind and retargeted at each new bind. Because the same
     * object is reused, a value delivered to it later lands in whichever views were bound last.
     */
    private IconHolder iconHolder;
    /**
     * The provider is built once and reads packageName each time it is asked, not at bind time, so
     * setPackageName can still change what a pending load sees.
     */
    private KeySource<String> packageProvider;

    private Request titleLoader;
    private TitleHolder titleHolder;

    /**
     * This stays null until setPackageName is called, and until then the provider hands null to
     * the loaders.
     */
    private String packageName;

    public PackagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PackagePreference(Context context, Request iconLoader, Request titleLoader) {
        super(context);
        this.iconLoader = iconLoader;
        this.titleLoader = titleLoader;
    }

    private String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        ImageView icon = (ImageView) holder.findViewById(android.R.id.icon);
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        TextView title = (TextView) holder.findViewById(android.R.id.title);
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        if (null == iconHolder) {
            iconHolder = new IconHolder();
        }
        iconHolder.imageView = icon;
        if (null == titleHolder) {
            titleHolder = new TitleHolder();
        }
        titleHolder.textView = title;
        if (null == packageProvider) {
            packageProvider = () -> {
                return getPackageName();
            };
        }
        // The title is requested before the icon. If a loader is null, its view keeps whatever the
        // base binding put there.
        if (null != titleLoader) {
            titleLoader.load(packageProvider, titleHolder);
        }
        if (null != iconLoader) {
            iconLoader.load(packageProvider, iconHolder);
        }
    }

    @Override
    public void setIcon(Drawable icon) {
        super.setIcon(icon);
    }

    static class IconHolder implements Value<Drawable> {
        ImageView imageView;

        @Override
        public void showLoading() {
            // Shows the default app icon while loading. The parent is made visible too, so the
            // icon shows even if its container was hidden.
            Drawable defaultDrawable = imageView.getContext().getDrawable(R.drawable.us_ic_default_app);
            imageView.setImageDrawable(defaultDrawable);
            imageView.setVisibility(View.VISIBLE);
            ((View) imageView.getParent()).setVisibility(View.VISIBLE);
        }

        @Override
        public void setValue(Drawable value) {
            Drawable drawable = value;
            // A null result falls back to the same default icon used while loading.
            if(value == null) {
                Context context = imageView.getContext();
                drawable = context.getDrawable(R.drawable.us_ic_default_app);
            }
            imageView.setImageDrawable(drawable);
            imageView.setVisibility(View.VISIBLE);
            ((View) imageView.getParent()).setVisibility(View.VISIBLE);
        }
    }

    static class TitleHolder implements Value<String> {
        TextView textView;

        @Override
        public void showLoading() {
            // The loading text stays until setValue replaces it.
            textView.setText(R.string.fg_ui_loading);
            textView.setVisibility(View.VISIBLE);
        }

        @Override
        public void setValue(String value) {
            textView.setText(value);
            textView.setVisibility(View.VISIBLE);
        }
    }
}
