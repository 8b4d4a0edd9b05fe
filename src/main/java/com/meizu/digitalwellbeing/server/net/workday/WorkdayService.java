package com.meizu.digitalwellbeing.server.net.workday;

import com.meizu.digitalwellbeing.server.net.BaseEntity;
import com.meizu.flyme.policy.sdk.Call;

import java.util.List;

public interface WorkdayService {

    /**
     * Fetches the server's workday list. The request carries no parameters.
     */
    Call<BaseEntity<List<WorkdayEntity>>> getWorkdays();
}
