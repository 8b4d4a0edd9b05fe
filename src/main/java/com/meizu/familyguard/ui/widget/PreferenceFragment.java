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
        // Before onCreateRecyclerView() has run, the saved animator is null, so enabling leaves the list with no
        // animator.
        if (enabled) {
            getListView().setItemAnimator(savedItemAnimator);
        } else {
            getListView().setItemAnimator(null);
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        RecyclerView recyclerView = super.onCreateRecyclerView(inflater, parent, savedInstanceState);
        recyclerView.setLayoutManager(onCreateLayoutManager());
        recyclerView.setAccessibilityDelegateCompat(new androidx.preference.PreferenceRecyclerViewAccessibilityDelegate(recyclerView));
        // The default animator is kept before it is removed. Lists start without item animations,
        // and setAnimationEnabled(true) brings the animator back.
        savedItemAnimator = recyclerView.getItemAnimator();
        recyclerView.setItemAnimator(null);
        return recyclerView;
    }
}
