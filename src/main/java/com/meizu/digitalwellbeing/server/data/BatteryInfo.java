/*
 * Holds four public battery readings as plain fields; @Keep keeps the class from being removed or
 * renamed when code is shrunk.
 */
package com.meizu.digitalwellbeing.server.data;

import androidx.annotation.Keep;

@Keep
public class BatteryInfo {
    public int status;
    public int capacity;
    public int chargeCounter;
    public long averageCurrent;
}
