// Stand-in for the scroll view of Meizu's common library (com.meizu.common.scrollview.MzScrollView): a
// ScrollView whose over-scroll can be switched off (overall, at the top, at the bottom).
package com.meizu.common.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MzScrollView extends ScrollView {
    private boolean overScroll = true;
    private boolean top = true;
    private boolean bottom = true;

    public MzScrollView(Context context) {
        super(context);
    }

    public MzScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOverScrollEnable(boolean enable) {
        overScroll = enable;
        update();
    }

    public void setTopOverScrollEnable(boolean enable) {
        top = enable;
        update();
    }

    public void setBottomOverScrollEnable(boolean enable) {
        bottom = enable;
        update();
    }

    private void update() {
        setOverScrollMode(overScroll && (top || bottom) ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }
}
