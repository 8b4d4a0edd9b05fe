// Stand-in for the alert dialog of Flyme's AppCompat fork under its shrunk name (flyme.support.v7.app.c),
// with its builder c.a: the same dialog and builder as AlertDialog.
package flyme.support.v7.app;

import android.content.Context;

public class c extends AlertDialog {
    protected c(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class a extends AlertDialog.Builder {
        public a(Context context) {
            super(context);
        }

        public a(Context context, int themeResId) {
            super(context, themeResId);
        }
    }
}
