/*
 * Contract for looking up categories for a list of packages. It returns an RxJava Observable of
 * the wrapped server response.
 */
package com.meizu.digitalwellbeing.server.net.category;

import com.meizu.digitalwellbeing.server.net.BaseEntity;
import io.reactivex.Observable;

import java.util.List;

public interface CategoryApi {

    Observable<BaseEntity<List<CategoryEntity>>> getCategories(List<PackageCategoryParam> params);
}
