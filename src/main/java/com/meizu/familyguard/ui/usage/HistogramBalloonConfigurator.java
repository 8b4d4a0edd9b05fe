/*
 * Builds a balloon-style HistogramView. createBalloon makes a fresh builder, lets configureBalloon
 * fill it, then builds it with the context. The base configureBalloon reads every size, color and
 * drawable from resources and sets them on the builder together with a DefaultDisplayPolicy.
 * Subclasses can override configureBalloon to change this configuration before the view is built.
 */
package com.meizu.familyguard.ui.usage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.meizu.familyguard.ui.widget.historgram.DefaultDisplayPolicy;
import com.meizu.familyguard.ui.widget.historgram.HistogramView;
import com.meizu.sceneinfo.R;

public abstract class HistogramBalloonConfigurator {

    public HistogramView createBalloon(Context context) {
        HistogramView.Builder builder = new HistogramView.Builder();
        configureBalloon(context, builder);
        return builder.build(context);
    }

    /**
     * getDimensionPixelSize returns whole pixels already converted for the current density.
     */
    protected void configureBalloon(Context context, HistogramView.Builder builder) {
        final Resources res = context.getResources();
        final int paddingH = res.getDimensionPixelSize(R.dimen.us_histogram_balloon_padding_h);
        final int paddingV = res.getDimensionPixelSize(R.dimen.us_histogram_balloon_padding_v);
        final int defaultHeight = res.getDimensionPixelSize(R.dimen.us_histogram_balloon_height);
        // Only a font scale strictly above 1.44 picks the big-font height: a scale of 1.5 gets it,
        // while exactly 1.44 keeps the default height.
        final float fontScale = context.getResources().getConfiguration().fontScale;
        // Taller balloon for large font scales
        final int height = fontScale > 1.44f ? res.getDimensionPixelSize(R.dimen.us_histogram_balloon_height_big_font)
                : defaultHeight;
        final int marginBottom = res.getDimensionPixelSize(R.dimen.us_histogram_balloon_margin_bottom);
        final int balloonTextSize = res.getDimensionPixelSize(R.dimen.us_histogram_balloon_text_size);
        final int valueLabelMarginLeft = res.getDimensionPixelSize(R.dimen.us_histogram_balloon_value_label_margin_left);
        final int indexTextSize = res.getDimensionPixelSize(R.dimen.us_histogram_balloon_index_text_size);
        final int balloonTextColor = res.getColor(R.color.us_histogram_balloon_text_color);
        final int balloonLineColor = res.getColor(R.color.us_histogram_balloon_line_color);
        // Resources.getDrawable returns a new Drawable object on each call, so each balloon gets
        // its own instance.
        final Drawable balloonDrawable = res.getDrawable(R.drawable.us_balloon_background);
        // One text color serves both the value labels and the index labels.
        builder.withDisplayPolicy(new DefaultDisplayPolicy())
                .withBalloonPaddingH(paddingH)
                .withBalloonPaddingV(paddingV)
                .withBalloonHeight(height)
                .withValueLabelMarginLeft(valueLabelMarginLeft)
                .withValueLabelTextSize(balloonTextSize)
                .withIndexLabelTextSize(indexTextSize)
                .withBalloonMarginBottom(marginBottom)
                .withBalloonLineColor(balloonLineColor)
                .withValueLabelTextColor(balloonTextColor)
                .withIndexLabelTextColor(balloonTextColor)
                .withBalloonDrawable(balloonDrawable);
    }
}
