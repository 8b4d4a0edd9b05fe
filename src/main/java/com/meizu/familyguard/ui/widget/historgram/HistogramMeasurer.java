package com.meizu.familyguard.ui.widget.historgram;

/**
 * 可由外部动态调整直方图控件的布局模式
 */
public interface HistogramMeasurer {

    /**
     * @param parent 当前直方图控件
     * @param bars   直方图的各自条柱
     * @return parent需要的大小 第一个元素是宽，第二个元素是高，均不包含padding，bars部分的高度, 单位是px
     */
    int[] measure(BaseHistogramView parent, HistogramBar[] bars);
}
