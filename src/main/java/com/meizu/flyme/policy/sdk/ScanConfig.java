package com.meizu.flyme.policy.sdk;

import com.meizu.sceneinfo.R;

import java.io.Serializable;

/**
 * Settings of the scan screen, passed in its "zxingConfig" extra (a default one when absent): the
 * colours of the viewfinder's corners, laser and frame outline (-1 = no outline), and whether the
 * optional extra feature of the scanner is on.
 */
public class ScanConfig implements Serializable {
    private int cornerColorRes = R.color.fg_scan_corner;
    private int scanLineColorRes = R.color.fg_scan_line;
    private int frameLineColorRes = -1;
    private boolean featureEnabled = true;

    public int getCornerColorRes() {
        return cornerColorRes;
    }

    public int getScanLineColorRes() {
        return scanLineColorRes;
    }

    public int getFrameLineColorRes() {
        return frameLineColorRes;
    }

    public void setFeatureEnabled(boolean featureEnabled) {
        this.featureEnabled = featureEnabled;
    }
}
