// Stand-in for the time picker of Meizu's common library (com.meizu.common.widget.TimePicker): a plain
// TimePicker.
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TimePicker extends android.widget.TimePicker {
    public TimePicker(Context context) {
        super(context);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
