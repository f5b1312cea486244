package com.minovex.restful.bean;

import com.google.gson.JsonObject;

/**
 * Response envelope that keeps its data payload as a raw Gson JsonObject.
 */
public class JsonResp extends BaseResponse<JsonObject> {
}
