// Stand-in for the bottom action sheet of Flyme's AppCompat fork (flyme.support.v7.app.q) and its builder
// q.b: a dialog with a list of items (each in its own colour) and an optional cancel button.
package flyme.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class q {
    public static class b {
        private final Context context;
        private int iconAttr;
        private CharSequence[] items;
        private DialogInterface.OnClickListener listener;
        private boolean cancelButton;
        private ColorStateList[] colors;

        public b(Context context) {
            this.context = context;
        }

        /** Icon from a theme attribute. */
        public b k(int attrId) {
            iconAttr = attrId;
            return this;
        }

        /** Items, their click listener (index as which), whether a cancel button shows, item colours. */
        public b B(CharSequence[] items, DialogInterface.OnClickListener listener, boolean cancelButton,
                   ColorStateList[] colors) {
            this.items = items;
            this.listener = listener;
            this.cancelButton = cancelButton;
            this.colors = colors;
            return this;
        }

        /** Creates and shows the sheet. */
        public AlertDialog z() {
            AlertDialog dialog = new AlertDialog(context, 0);
            if (iconAttr != 0) dialog.setIconAttribute(iconAttr);
            ListView list = new ListView(dialog.getContext());
            list.setAdapter(new ArrayAdapter<CharSequence>(dialog.getContext(),
                    android.R.layout.simple_list_item_1, items) {
                @NonNull
                @Override
                public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    if (colors != null && position < colors.length && colors[position] != null) {
                        view.setTextColor(colors[position]);
                    }
                    return view;
                }
            });
            list.setOnItemClickListener((parent, view, position, id) -> {
                if (listener != null) listener.onClick(dialog, position);
                dialog.dismiss();
            });
            dialog.setView(list);
            if (cancelButton) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(android.R.string.cancel),
                        (DialogInterface.OnClickListener) null);
            }
            dialog.show();
            return dialog;
        }
    }
}
