/*
 * Response envelope whose data payload is a list of category entities.
 */
package com.minovex.restful.bean;

import com.minovex.data.db.entities.CategoryEntity;

import java.util.List;

public class CategoryListResp extends BaseResponse<List<CategoryEntity>> {

}
