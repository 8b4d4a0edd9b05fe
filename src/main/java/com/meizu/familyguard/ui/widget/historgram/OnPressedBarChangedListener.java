/*
 * Receives the old and new index of the pressed bar; -1 means no bar.
 */
package com.meizu.familyguard.ui.widget.historgram;

public interface OnPressedBarChangedListener {

    void onPressedBarChanged(int oldIndex, int newIndex);
}
