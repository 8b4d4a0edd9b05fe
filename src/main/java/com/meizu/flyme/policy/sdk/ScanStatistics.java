package com.meizu.flyme.policy.sdk;

/** QR scan results, recorded through Analytics. */
public final class ScanStatistics {
    private ScanStatistics() {
    }

    public static void reportScanResult(int result) {
        Analytics.onEvent("qr_scan_result", new String[]{"result"}, result);
    }
}
