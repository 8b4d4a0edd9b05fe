// Stand-in for the time picker dialog of Meizu's common library under its shrunk name
// (com.meizu.common.widget.k): the same dialog as TimePickerDialog.
package com.meizu.common.widget;

import android.content.Context;

public class k extends TimePickerDialog {
    public k(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }
}
