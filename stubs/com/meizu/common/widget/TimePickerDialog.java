// Stand-in for the time picker dialog of Meizu's common library (com.meizu.common.widget.TimePickerDialog):
// an alert dialog holding a TimePicker; OK reports the picked hour and minute, Cancel closes it.
package com.meizu.common.widget;

import android.app.AlertDialog;
import android.content.Context;

public class TimePickerDialog extends AlertDialog {

    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute);
    }

    private final TimePicker picker;

    public TimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
                            boolean is24HourView) {
        super(context);
        picker = new TimePicker(getContext());
        picker.setIs24HourView(is24HourView);
        picker.setHour(hourOfDay);
        picker.setMinute(minute);
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), (dialog, which) -> {
            if (listener != null) listener.onTimeSet(picker, picker.getHour(), picker.getMinute());
        });
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener) null);
    }

    public TimePicker getTimePicker() {
        return picker;
    }
}
