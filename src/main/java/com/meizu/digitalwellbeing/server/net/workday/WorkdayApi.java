/*
 * Retrofit declaration of the workday endpoint, whose request body is the serialized request
 * params. The path begins with a slash, so Retrofit resolves it from the root of the base URL's
 * host rather than under any base path.
 */
package com.meizu.digitalwellbeing.server.net.workday;

import com.meizu.digitalwellbeing.server.net.BaseEntity;
import io.reactivex.Observable;
import com.meizu.flyme.policy.sdk.RequestParams;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface WorkdayApi {

    @POST("/android/unauth/open/vacation/afterlastyear")
    Observable<BaseEntity<List<WorkdayEntity>>> fetchWorkdays(@Body RequestParams body);
}
