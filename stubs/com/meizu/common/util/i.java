// Stand-in for the activity transition helper of Meizu's common library under its shrunk name
// (com.meizu.common.util.i): a(activity, listener) lets the listener follow the window's enter transition.
package com.meizu.common.util;

import android.app.Activity;
import android.transition.Transition;

public class i {
    public static void a(Activity activity, Transition.TransitionListener listener) {
        Transition transition = activity.getWindow().getEnterTransition();
        if (transition != null) {
            transition.addListener(listener);
        }
    }
}
