/*
 * Base row holder for a histogram card. The item view must be a HistogramWrapper holding primary,
 * secondary and tertiary text views, and bind pushes the subclass-derived values and strings into
 * them. Subclasses supply getValues and the three texts. The protected sum, average, maximum and
 * index helpers all derive from getValues and call it again on every use.
 */
package com.meizu.familyguard.ui.usage;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meizu.familyguard.ui.widget.historgram.BaseHistogramView;
import com.meizu.familyguard.ui.widget.historgram.HistogramWrapper;
import com.meizu.sceneinfo.R;

public abstract class UsageHistogramViewHolder<T> extends RecyclerView.ViewHolder {
    protected BaseHistogramView histogram;
    protected TextView primaryText;
    protected TextView secondaryText;
    protected TextView tertiaryText;

    public UsageHistogramViewHolder(View itemView) {
        super(itemView);
        // This cast means the layout's root view must be a HistogramWrapper, or construction
        // throws.
        histogram = ((HistogramWrapper)itemView).getHistogramView();
        primaryText = (TextView)itemView.findViewById(R.id.primary_text);
        secondaryText = (TextView)itemView.findViewById(R.id.secondary_text);
        tertiaryText = (TextView)itemView.findViewById(R.id.tertiary_text);
    }

    /**
     * The histogram values are set before the texts, and every getter receives the same data and
     * context.
     */
    public void bind(final T data) {
        final Context context = getContext();

        histogram.setValues(getValues(data));
        primaryText.setText(getPrimaryText(context, data));
        secondaryText.setText(getSecondaryText(context, data));
        tertiaryText.setText(getTertiaryText(context, data));
    }

    protected abstract String getSecondaryText(final Context context, final T data);
    protected abstract String getTertiaryText(final Context context, final T data);
    protected abstract String getPrimaryText(final Context context, final T data);
    protected abstract long[] getValues(final T data);

    /**
     * Returns 0 for null data, null values or a zero count, so the division below never divides by
     * zero.
     */
    protected long getAverage(final T data) {
        if (data == null) {
            return 0;
        }
        final long sum = getSum(data);
        final Object values = getValues(data);
        if (values == null) {
            return 0;
        }
        final int N = getCount(data);
        if (N == 0) {
            return 0;
        }
        // Rounds up: a sum of 10 over 3 values gives 3.33, returned as 4.
        return (long) Math.ceil((float)sum / (float)N);
    }

    protected long getMax(final T data) {
        if (data == null) {
            return 0;
        }
        final long[] datas = getValues(data);
        if (datas == null) {
            return 0;
        }
        // Because the maximum starts at 0, an empty array or one with only negative values reports
        // 0.
        long max = 0;
        for (long i : datas) {
            if (max < i) {
                max = i;
            }
        }
        return max;
    }

    protected long getSum(final T data) {
        if (data == null) {
            return 0;
        }
        final long[] datas = getValues(data);
        if (datas == null) {
            return 0;
        }
        long sum = 0;
        for (long i : datas) {
            sum += i;
        }
        return sum;
    }

    protected Context getContext() {
        if (itemView == null) {
            return null;
        }
        return itemView.getContext();
    }

    /**
     * Returns the first index holding the maximum. The result is -1 only for null data or null
     * values; an empty array gives 0.
     */
    protected int indexOfMax(final T data) {
        if (data == null) {
            return -1;
        }
        final long max = getMax(data);
        final long[] datas = getValues(data);
        if (datas == null) {
            return -1;
        }
        final int N = getValues(data).length;
        int idx = 0;
        for (int i = 0; i < N; ++i) {
            if (datas[i] == max) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    protected int getCount(final T data) {
        if (data == null) {
            return 0;
        }
        return getValues(data).length;
    }
}
