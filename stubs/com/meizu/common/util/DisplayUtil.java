// Stand-in for the display helper of Meizu's common library (com.meizu.common.util.DisplayUtil): dp to px.
package com.meizu.common.util;

import android.content.Context;

public class DisplayUtil {
    public static float dipToPx(float dip, Context context) {
        return dip * context.getResources().getDisplayMetrics().density;
    }
}
