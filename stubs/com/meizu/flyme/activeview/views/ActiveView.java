// Stand-in for Flyme's ActiveView (com.meizu.flyme.activeview.views.ActiveView), the view that plays an
// animated activity package (a directory unpacked from a downloaded zip) and reports the events its scenes
// fire. The stand-in draws nothing: loadData keeps the package directory, and an event fired by a scene
// comes in through dispatchEvent, which hands it to the listener as the real view does.
package com.meizu.flyme.activeview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ActiveView extends FrameLayout {

    /** Called with the event name, its parameters and its callback name; returns whether it was handled. */
    public interface OnEventListener {
        boolean onEvent(String eventName, String params, String callback);
    }

    private OnEventListener listener;
    private String data;

    public ActiveView(Context context) {
        super(context);
    }

    public ActiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    /** Loads the activity package in the given directory. */
    public void loadData(String data) {
        this.data = data;
    }

    /** An event fired by a scene of the loaded package; false when nothing handles it. */
    public boolean dispatchEvent(String eventName, String params, String callback) {
        return data != null && listener != null && listener.onEvent(eventName, params, callback);
    }
}
