/*
 * Retrofit declaration of the category endpoint: a POST to digitalhealth/appcategories.do with the
 * request params serialized as the body. Because the path has no leading slash, it is appended to
 * the v3/ base URL.
 */
package com.meizu.digitalwellbeing.server.net.category;

import com.meizu.digitalwellbeing.server.net.BaseEntity;
import io.reactivex.Observable;
import com.meizu.flyme.policy.sdk.RequestParams;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CategoryService {

    @POST("digitalhealth/appcategories.do")
    Observable<BaseEntity<List<CategoryEntity>>> fetchCategories(@Body RequestParams body);
}
