// Stand-in for the alert dialog of Flyme's AppCompat fork (flyme.support.v7.app.AlertDialog) and its
// builder: an androidx appcompat AlertDialog; the builder's one-letter methods are the names the app's
// callers use (title, message, buttons, single-choice list, dismiss listener, create, show).
package flyme.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class AlertDialog extends androidx.appcompat.app.AlertDialog {

    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        private final int themeResId;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText, negativeText, neutralText;
        private DialogInterface.OnClickListener positiveListener, negativeListener, neutralListener;
        private DialogInterface.OnDismissListener dismissListener;
        private CharSequence[] items;
        private int checkedItem = -1;
        private boolean plainItems;
        private android.content.res.ColorStateList[] itemColors;
        private DialogInterface.OnClickListener itemListener;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        /** Title from a string resource. */
        public Builder w(int titleId) { title = context.getText(titleId); return this; }

        /** Title text. */
        public Builder x(CharSequence title) { this.title = title; return this; }

        /** Message from a string resource. */
        public Builder m(int messageId) { message = context.getText(messageId); return this; }

        /** Message text. */
        public Builder n(CharSequence message) { this.message = message; return this; }

        /** Negative button from a string resource. */
        public Builder o(int textId, DialogInterface.OnClickListener listener) { return p(context.getText(textId), listener); }

        /** Negative button. */
        public Builder p(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text; negativeListener = listener; return this;
        }

        /** Neutral button from a string resource. */
        public Builder q(int textId, DialogInterface.OnClickListener listener) {
            neutralText = context.getText(textId); neutralListener = listener; return this;
        }

        /** Dismiss listener. */
        public Builder r(DialogInterface.OnDismissListener listener) { dismissListener = listener; return this; }

        /** Positive button from a string resource. */
        public Builder t(int textId, DialogInterface.OnClickListener listener) { return u(context.getText(textId), listener); }

        /** Positive button. */
        public Builder u(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text; positiveListener = listener; return this;
        }

        /** Single-choice list with the checked index; a click calls the listener with the index. */
        public Builder v(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            this.items = items; this.checkedItem = checkedItem; itemListener = listener; return this;
        }

        /** Neutral button. */
        public Builder c(CharSequence text, DialogInterface.OnClickListener listener) {
            neutralText = text; neutralListener = listener; return this;
        }

        /** Plain list; a click calls the listener with the index and closes the dialog (the flag changes nothing here). */
        public Builder a(CharSequence[] items, DialogInterface.OnClickListener listener, boolean flag) {
            return a(items, listener, flag, null);
        }

        /** Plain list whose item i is drawn in colors[i]. */
        public Builder a(CharSequence[] items, DialogInterface.OnClickListener listener, boolean flag,
                         android.content.res.ColorStateList[] colors) {
            this.items = items; checkedItem = -1; itemListener = listener; plainItems = true; itemColors = colors;
            return this;
        }

        /** Creates the dialog. */
        public AlertDialog c() {
            AlertDialog dialog = new AlertDialog(context, themeResId);
            if (title != null) dialog.setTitle(title);
            if (message != null) dialog.setMessage(message);
            if (positiveText != null) dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            if (negativeText != null) dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            if (neutralText != null) dialog.setButton(BUTTON_NEUTRAL, neutralText, neutralListener);
            if (dismissListener != null) dialog.setOnDismissListener(dismissListener);
            if (items != null) {
                ListView list = new ListView(dialog.getContext());
                list.setChoiceMode(plainItems ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_SINGLE);
                final android.content.res.ColorStateList[] colors = itemColors;
                list.setAdapter(new ArrayAdapter<CharSequence>(dialog.getContext(), plainItems
                        ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_single_choice, items) {
                    @Override
                    public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
                        android.view.View view = super.getView(position, convertView, parent);
                        if (colors != null && position < colors.length && colors[position] != null) {
                            ((android.widget.TextView) view).setTextColor(colors[position]);
                        }
                        return view;
                    }
                });
                if (checkedItem >= 0) list.setItemChecked(checkedItem, true);
                final boolean dismissOnClick = plainItems;
                list.setOnItemClickListener((parent, view, position, id) -> {
                    if (itemListener != null) itemListener.onClick(dialog, position);
                    if (dismissOnClick) dialog.dismiss();
                });
                dialog.setView(list);
            }
            return dialog;
        }

        /** Creates and shows the dialog. */
        public AlertDialog z() {
            AlertDialog dialog = c();
            dialog.show();
            return dialog;
        }
    }
}
