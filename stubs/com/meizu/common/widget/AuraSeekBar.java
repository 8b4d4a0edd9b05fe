// Stand-in for the seek bar of Meizu's common library (com.meizu.common.widget.AuraSeekBar): a plain SeekBar.
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class AuraSeekBar extends SeekBar {
    public AuraSeekBar(Context context) {
        super(context);
    }

    public AuraSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
