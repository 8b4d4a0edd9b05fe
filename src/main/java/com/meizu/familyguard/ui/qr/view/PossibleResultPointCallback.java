/*
 * Forwards each candidate point that the ZXing decoder reports to
 * ViewfinderView.addPossibleResultPoint, which keeps a capped list of them.
 */
package com.meizu.familyguard.ui.qr.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class PossibleResultPointCallback implements ResultPointCallback {
    private final ViewfinderView viewfinderView;

    public PossibleResultPointCallback(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        viewfinderView.addPossibleResultPoint(point);
    }
}
