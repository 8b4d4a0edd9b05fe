// Stand-in for the toolbar action bar handle of Flyme's AppCompat fork (flyme.support.v7.app.l), handed
// out by m.l(): display options and the home-as-up arrow, on the activity's action bar.
package flyme.support.v7.app;

public class l {
    private final ActionBar bar;

    l(ActionBar bar) {
        this.bar = bar;
    }

    /** Display options (DISPLAY_* flags). */
    public void a(int options) {
        bar.setDisplayOptions(options);
    }

    /** Home-as-up arrow. */
    public void b(boolean show) {
        bar.setDisplayHomeAsUpEnabled(show);
    }
}
