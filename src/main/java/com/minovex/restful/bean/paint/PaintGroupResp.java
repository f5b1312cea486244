package com.minovex.restful.bean.paint;

import com.minovex.restful.bean.BaseResponse;

/**
 * Response envelope whose payload is a single PaintGroup.
 */
public class PaintGroupResp extends BaseResponse<PaintGroup> {
}
