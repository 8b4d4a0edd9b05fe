package com.meizu.digitalwellbeing.server.net.category;

import com.meizu.digitalwellbeing.server.net.BaseEntity;
import com.meizu.flyme.policy.sdk.Call;

import java.util.List;

/**
 * Looks up server categories for a batch of packages in one call.
 */
public interface CategoryApi {

    Call<BaseEntity<List<CategoryEntity>>> getCategories(List<PackageCategoryParam> params);
}
