// Stand-in for the display helper of Meizu's common library under its shrunk name (com.meizu.common.util.g):
// a(dp, context) is DisplayUtil.dipToPx.
package com.meizu.common.util;

import android.content.Context;

public class g {
    public static float a(float dip, Context context) {
        return DisplayUtil.dipToPx(dip, context);
    }
}
