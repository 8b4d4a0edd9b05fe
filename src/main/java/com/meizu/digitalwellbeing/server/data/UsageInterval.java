/*
 * Five time spans are declared from HOUR to YEAR, so their ordinal order follows span length.
 */
package com.meizu.digitalwellbeing.server.data;

public enum UsageInterval {
    HOUR,
    DAY,
    WEEK,
    MONTH,
    YEAR,
}
