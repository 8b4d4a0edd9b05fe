/*
 * Server record pairing a date string with an integer status, with a toString for debugging.
 */
package com.meizu.digitalwellbeing.server.net.workday;

import androidx.annotation.Keep;

@Keep
public class WorkdayEntity {
    public String date;
    public int status;

    @Override
    public String toString() {
        return "WorkdayEntity{" +
                "date='" + date + '\'' +
                ", status=" + status +
                '}';
    }
}
