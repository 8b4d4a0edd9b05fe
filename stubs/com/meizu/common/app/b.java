// Stand-in for the progress dialog of Meizu's common library under its shrunk name (com.meizu.common.app.b):
// an indeterminate spinner beside a message; b(CharSequence) sets the message.
package com.meizu.common.app;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class b extends Dialog {
    private final TextView messageView;

    public b(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.setGravity(android.view.Gravity.CENTER_VERTICAL);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView);
        setContentView(layout);
    }

    /** Message text. */
    public void b(CharSequence message) {
        messageView.setText(message);
    }
}
