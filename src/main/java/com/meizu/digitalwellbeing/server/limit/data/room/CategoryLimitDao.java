/*
 * Declares storage operations for CategoryLimit rows: insert returning a row id, update, two bulk
 * deletes, lookup by id or by category and adminId, and a list by adminId.
 */
package com.meizu.digitalwellbeing.server.limit.data.room;

import java.util.List;

public interface CategoryLimitDao {
    long insert(CategoryLimit limit);

    void update(CategoryLimit limit);

    void deleteAll();

    void deleteByAdminId(long adminId);

    CategoryLimit findById(long id);

    CategoryLimit findByCategoryAndAdmin(int categoryId, long adminId);

    List<CategoryLimit> listByAdminId(long adminId);
}
