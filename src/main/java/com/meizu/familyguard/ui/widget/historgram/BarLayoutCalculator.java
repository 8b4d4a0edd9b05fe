/*
 * Places each HistogramBar as a rectangle of fixed size along the bottom of a BaseHistogramView
 * and returns the width and height the row takes up. Each bar has barSpacing on both sides, so
 * neighbouring bars are 2 * barSpacing apart. That spacing is the fixed gap, or, when the gap is
 * zero or less, the view's leftover width shared evenly. With centerBars set, measure also
 * rewrites the view's start and end padding so the row sits centred.
 */
package com.meizu.familyguard.ui.widget.historgram;

public class BarLayoutCalculator implements HistogramMeasurer {
    private int barWidth;
    private int barHeight;
    private int barSpacing;
    private int fixedGap;
    /**
     * Set from the strict constructor argument; the three-argument constructor passes true.
     */
    private boolean centerBars = true;

    public BarLayoutCalculator(int barWidth, int barHeight, int gapBetweenBars) {
        this(barWidth, barHeight, gapBetweenBars, true);
    }

    public BarLayoutCalculator(int barWidth, int barHeight, int gapBetweenBars, boolean strict) {
        this.barWidth = barWidth;
        this.barHeight = barHeight;
        this.fixedGap = gapBetweenBars;
        this.centerBars = strict;
    }


    /**
     * @param histogramView View
     * @param bars          柱子
     * @return 返回宽高
     */
    @Override
    public int[] measure(BaseHistogramView histogramView, HistogramBar[] bars) {
        if (histogramView == null || bars == null) {
            return new int[]{0, 0};
        }
        int paddingStart = histogramView.getPaddingStart();
        int paddingEnd = histogramView.getPaddingEnd();
        if (fixedGap <= 0) {
            // Example: width 500, paddings 10 and 10, five bars 40 wide: (480 - 200) / 5 / 2 = 28
            // px on each side of each bar.
            barSpacing = (histogramView.getWidth() - paddingStart - paddingEnd - (barWidth * bars.length)) / bars.length / 2;
        } else {
            barSpacing = fixedGap;
        }
        //调整左右paddign修正校准
        if(centerBars){
            // Example with the numbers above: 5 * 40 + 5 * 2 * 28 = 480, plus 20 of padding is
            // 500, so nothing changes; at width 503, rgap is (503 - 480) / 2 = 11 on both sides.
            int requiredW = bars.length * barWidth + bars.length * 2 * barSpacing;
            if(paddingStart + requiredW + paddingEnd != histogramView.getWidth()){
                int rgap = (histogramView.getWidth() - requiredW) / 2;
                histogramView.setPaddingRelative(rgap, histogramView.getPaddingTop(), rgap, histogramView.getPaddingBottom());
                paddingStart = rgap;
            }
        }
        int index = 0;
        for (HistogramBar bar : bars) {
            if (bar == null) {
                continue;
            }
            // Example: index 2, paddingStart 10, spacing 28, width 40 gives 10 + 5 * 28 + 80 =
            // 230. Null bars are skipped without advancing index, so the next bar takes their
            // slot.
            int barL = paddingStart + (2 * index + 1) * barSpacing + index * barWidth;
            // Bottom edge sits one pixel above the padded bottom of the view; every bar gets the
            // same barHeight.
            int barB = histogramView.getHeight() - histogramView.getPaddingBottom() - 1;
            bar.setBounds(barL, barB - barHeight, barL + barWidth, barB);
            ++index;
        }
        // Width runs from paddingStart to the last bar's right edge plus its trailing spacing,
        // which needs a non-empty array whose last entry is non-null.
        return new int[]{bars[bars.length - 1].getBounds().right + barSpacing - paddingStart, barHeight};
    }

}
