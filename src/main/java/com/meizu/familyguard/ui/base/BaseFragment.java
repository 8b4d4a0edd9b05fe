/*
 * Fragments hand UI states to their host BaseActivity except DATA, which goes to their own
 * onStateData; with no host, non-idle states are reset and dropped.
 */
package com.meizu.familyguard.ui.base;

import androidx.fragment.app.Fragment;

import com.meizu.familyguard.ui.base.StateViewModel.UiState;

public abstract class BaseFragment extends Fragment {

  protected void onStateData(Object data) {
  }

  protected void handleUiState(final UiState uiState) {
    BaseActivity base = (BaseActivity) getActivity();

    if (base == null) {
      if (uiState.type != StateViewModel.STATE_NORMAL) {
        uiState.owner.reset();
      }
    } else if (uiState.type != StateViewModel.STATE_DATA) {
      base.handleUiState(uiState);
    } else {
      onStateData(uiState.payload);
      base.hideLoading();
      uiState.owner.reset();
    }
  }
}
