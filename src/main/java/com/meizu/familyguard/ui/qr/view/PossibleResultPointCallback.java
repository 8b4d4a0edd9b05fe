package com.meizu.familyguard.ui.qr.view;

import com.meizu.flyme.policy.sdk.ScanResultPoint;
import com.meizu.flyme.policy.sdk.ScanResultPointCallback;

/**
 * Passes candidate points from the decoder to the viewfinder. addPossibleResultPoint locks its
 * list, so calls may come from the decode thread.
 */
public final class PossibleResultPointCallback implements ScanResultPointCallback {
    private final ViewfinderView viewfinderView;

    public PossibleResultPointCallback(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void onPossibleResultPoint(ScanResultPoint point) {
        viewfinderView.addPossibleResultPoint(point);
    }
}
