/*
 * Base for dialog fragments that share one show() path; if a reflective flag write fails, the
 * exception is printed and no transaction is committed, so the dialog does not appear.
 */
package com.meizu.familyguard.ui.base;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.meizu.common.util.ReflectUtils;

public abstract class BaseDialogFragment extends DialogFragment {

  // Sets the dialog's private show flags by reflection, then adds it through a transaction.
  @Override public void show(final FragmentManager manager, final String tag) {
    try {
      ReflectUtils.forClass(DialogFragment.class).field("mDismissed").set(this, false);
      ReflectUtils.forClass(DialogFragment.class).field("mShownByMe").set(this, true);
      FragmentTransaction ft = manager.beginTransaction();
      // commit() queues the add instead of running it at once.
      ft.add(this, tag);
      ft.commit();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
