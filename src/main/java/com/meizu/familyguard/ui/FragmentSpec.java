/*
 * An immutable description of one fragment operation: the class to create, its arguments, the
 * container id and the action. The factories fix the container and action, and
 * FamilyGuardActivity.showFragment reads them to run the operation, using the simple class name as
 * the tag.
 */
package com.meizu.familyguard.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.meizu.sceneinfo.R;

public final class FragmentSpec {

    /**
     * Action codes that FamilyGuardActivity.showFragment switches on.
     */
    public static final int ACTION_ADD = 1;
    public static final int ACTION_REPLACE = 2;
    public static final int ACTION_REMOVE = 3;
    public static final int ACTION_SHOW_DIALOG_IF_ABSENT = 4;
    public static final int ACTION_DISMISS_DIALOG = 5;

    public final Class<? extends Fragment> fragmentClass;
    public final Bundle arguments;
    /**
     * Set to 0 for dialog specs, which are not placed in a container.
     */
    public final int containerId;
    public final int actionType;

    private FragmentSpec(Class<? extends Fragment> fragmentClass, Bundle arguments, int containerId, int actionType) {
        this.fragmentClass = fragmentClass;
        this.arguments = arguments;
        this.containerId = containerId;
        this.actionType = actionType;
    }

    public static FragmentSpec ofMainContainer(Class<? extends Fragment> clazz, Bundle args) {
        return new FragmentSpec(clazz, args, R.id.main_container, ACTION_REPLACE);
    }

    public static FragmentSpec ofTopContainer(Class<? extends Fragment> clazz, Bundle args) {
        return new FragmentSpec(clazz, args, R.id.top_container, ACTION_REPLACE);
    }

    /**
     * Builds a removal (ACTION_REMOVE) of this class's fragment in the top container, with no
     * arguments.
     */
    public static FragmentSpec ofTopReplace(Class<? extends Fragment> clazz) {
        return new FragmentSpec(clazz, null, R.id.top_container, ACTION_REMOVE);
    }

    /** Adds the fragment, if absent, over the whole window content (above main and top containers). */
    public static FragmentSpec addFragment(Class<? extends Fragment> clazz, Bundle args) {
        return new FragmentSpec(clazz, args, android.R.id.content, ACTION_ADD);
    }

    /** Shows the dialog fragment unless one of its class is showing. */
    public static FragmentSpec showDialog(Class<? extends Fragment> clazz, Bundle args) {
        return new FragmentSpec(clazz, args, 0, ACTION_SHOW_DIALOG_IF_ABSENT);
    }

    /**
     * Dismisses by tag, so only the class name matters here.
     */
    public static FragmentSpec dismissDialog(Class<? extends Fragment> clazz) {
        return new FragmentSpec(clazz, null, 0, ACTION_DISMISS_DIALOG);
    }

    /**
     * Used as the fragment tag, so two classes with the same simple name in different packages
     * would share a tag.
     */
    public String getFragmentName() {
        return fragmentClass.getSimpleName();
    }

    /**
     * True for removal specs; the view model uses it to treat the top container as free.
     */
    public boolean isReplacing() {
        return actionType == ACTION_REMOVE;
    }

    /**
     * Built by reflection, so the class needs a public no-argument constructor. On failure the
     * error is printed and null is returned; the arguments may also be null.
     */
    public Fragment createFragment() {
        try {
            Fragment fragment = fragmentClass.newInstance();
            fragment.setArguments(arguments);
            return fragment;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
