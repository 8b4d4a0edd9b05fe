// Stand-in for Flyme's AppCompat action bar under its shrunk name (flyme.support.v7.app.a): the same
// bar as ActionBar, which is what the activity bases hand out.
package flyme.support.v7.app;

public class a extends ActionBar {
    a(androidx.appcompat.app.ActionBar bar) {
        super(bar);
    }
}
