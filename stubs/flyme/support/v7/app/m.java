// Stand-in for the toolbar activity base of Flyme's AppCompat fork (flyme.support.v7.app.m): an activity
// base whose l() gives the toolbar's action bar handle.
package flyme.support.v7.app;

public class m extends AppCompatActivity {
    /** The action bar handle, or null when the theme has no action bar. */
    public l l() {
        ActionBar bar = getSupportActionBar();
        return bar == null ? null : new l(bar);
    }
}
