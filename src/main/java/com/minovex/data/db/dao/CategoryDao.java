/*
 * Declares batch upsert, a full read ordered by position, and a bulk delete for image categories.
 */
package com.minovex.data.db.dao;

import com.minovex.data.db.entities.CategoryEntity;

import java.util.List;

/**
 * 类别db操作
 */
public interface CategoryDao {
    long[] insertCategories(List<CategoryEntity> categories);

    List<CategoryEntity> getAllCategories();

    int deleteAllCategories();
}
