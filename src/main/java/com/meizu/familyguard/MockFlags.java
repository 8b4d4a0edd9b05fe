/*
 * Reads debug mock switches once, at class load, from whether each tag is loggable at DEBUG;
 * FG_MOCK_ALL turns on every individual flag.
 */
package com.meizu.familyguard;

import com.meizu.flyme.policy.sdk.AppLog;

public class MockFlags {
    private static final boolean mockAll;

    public static final boolean mockUsLimitTime;

    public static final boolean mockUsSuspend;

    static {
        mockAll = AppLog.isLoggable("FG_MOCK_ALL", AppLog.DEBUG);
        mockUsLimitTime = mockAll || AppLog.isLoggable("FG_MOCK_US_LIMIT_TIME", AppLog.DEBUG);
        mockUsSuspend = mockAll || AppLog.isLoggable("FG_MOCK_US_SUSPEND", AppLog.DEBUG);
    }

}
