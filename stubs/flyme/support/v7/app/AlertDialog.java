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
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                list.setAdapter(new ArrayAdapter<>(dialog.getContext(),
                        android.R.layout.simple_list_item_single_choice, items));
                if (checkedItem >= 0) list.setItemChecked(checkedItem, true);
                list.setOnItemClickListener((parent, view, position, id) -> {
                    if (itemListener != null) itemListener.onClick(dialog, position);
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
