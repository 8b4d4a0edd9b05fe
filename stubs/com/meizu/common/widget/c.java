// Stand-in for the toast helper of Meizu's common library under its shrunk name (com.meizu.common.widget.c):
// e(context, text resource, duration) makes a plain Toast.
package com.meizu.common.widget;

import android.content.Context;
import android.widget.Toast;

public class c {
    public static Toast e(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }
}
