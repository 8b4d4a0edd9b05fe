// Stand-in for the activity base of Flyme's AppCompat fork (flyme.support.v7.app.AppCompatActivity):
// androidx AppCompatActivity whose support action bar is the fork's bar type.
package flyme.support.v7.app;

public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
    private ActionBar actionBar;

    @Override
    public ActionBar getSupportActionBar() {
        androidx.appcompat.app.ActionBar bar = super.getSupportActionBar();
        if (bar == null) {
            return null;
        }
        if (actionBar == null || actionBar.bar != bar) {
            actionBar = new ActionBar(bar);
        }
        return actionBar;
    }
}
