/*
 * Contract for fetching the workday list as an Observable of the wrapped server response;
 * WorkdayRepository implements it.
 */
package com.meizu.digitalwellbeing.server.net.workday;

import com.meizu.digitalwellbeing.server.net.BaseEntity;
import io.reactivex.Observable;

import java.util.List;

public interface WorkdayService {

    Observable<BaseEntity<List<WorkdayEntity>>> getWorkdays();
}
