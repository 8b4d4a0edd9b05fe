package com.meizu.familyguard.ui.widget;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

public abstract class PreferenceFragment extends PreferenceFragmentCompat {

    private RecyclerView.ItemAnimator savedItemAnimator;

    /**
     * Restores the saved item animator of the list, or removes it.
     */
    protected void setAnimationEnabled(boolean enabled) {
        // Before x() has run, the saved animator is null, so enabling leaves the list with no
        // animator.
        if (enabled) {
            r().setItemAnimator(savedItemAnimator);
        } else {
            r().setItemAnimator(null);
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public RecyclerView x(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) parent.findViewById(android.R.id.list);
        recyclerView.setLayoutManager(v());
        recyclerView.setAccessibilityDelegateCompat(new androidx.preference.k(recyclerView));
        // The default animator is kept before it is removed. Lists start without item animations,
        // and setAnimationEnabled(true) brings the animator back.
        savedItemAnimator = recyclerView.getItemAnimator();
        recyclerView.setItemAnimator(null);
        return recyclerView;
    }
}
