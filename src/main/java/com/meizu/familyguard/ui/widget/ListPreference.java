/*
 * Replaces the stock list dialog with one made by a separate AlertDialog builder. Each click opens
 * the dialog with the current value preselected, and picking a row stores that row's entry value
 * if the change listener accepts it.
 */
package com.meizu.familyguard.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import androidx.preference.PreferenceViewHolder;

public class ListPreference extends androidx.preference.ListPreference {

    private int selectedIndex;
    private flyme.support.v7.app.AlertDialog.Builder dialogBuilder;

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListPreference(Context context) {
        this(context, null);
    }

    /**
     * A negative index or null entries skips the update, but the dialog is still dismissed. If the
     * listener rejects the change, the stored value stays as it was.
     */
    private void onItemSelected(DialogInterface dialog, int index) {
        selectedIndex = index;
        if (index >= 0 && getEntries() != null) {
            String value = getEntryValues()[selectedIndex].toString();
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
        dialog.dismiss();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
    }

    @Override
    protected void onClick() {
        dialogBuilder = new flyme.support.v7.app.AlertDialog.Builder(getContext());
        // The builder receives the title, the entries, the index of the current value
        // (findIndexOfValue gives -1 when nothing matches) and a callback that routes clicks to
        // onItemSelected.
        dialogBuilder.x(getTitle())
                .v(getEntries(), findIndexOfValue(getValue()), (DialogInterface dialog, int index) -> onItemSelected(dialog, index));
        dialogBuilder.c().show();
    }
}
