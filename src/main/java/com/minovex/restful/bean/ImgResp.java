package com.minovex.restful.bean;

import com.minovex.data.db.entities.ImgEntity;

/**
 * Response envelope whose data payload is a single image entity.
 */
public class ImgResp extends BaseResponse<ImgEntity> {
}
