// Stand-in for the popup menu of Flyme's AppCompat fork (flyme.support.v7.widget.p): an androidx PopupMenu
// under the one-letter names its callers use (g inflater, f menu, h dismiss listener, i item click
// listener, j show, e dismiss).
package flyme.support.v7.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

public class p extends PopupMenu {

    /** Told when the menu closes. */
    public interface a {
        void a(p menu);
    }

    /** Told when an item is clicked. */
    public interface b extends PopupMenu.OnMenuItemClickListener {
    }

    public p(Context context, View anchor, int gravity) {
        super(context, anchor, gravity);
    }

    public MenuInflater g() {
        return getMenuInflater();
    }

    public Menu f() {
        return getMenu();
    }

    public void h(a listener) {
        setOnDismissListener(menu -> listener.a(this));
    }

    public void i(b listener) {
        setOnMenuItemClickListener(listener);
    }

    public void j() {
        show();
    }

    public void e() {
        dismiss();
    }
}
