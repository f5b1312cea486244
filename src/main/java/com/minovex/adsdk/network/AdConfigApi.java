/*
 * Retrofit endpoints that fetch the ad configuration as a raw String Observable, each passing
 * configVersion as a query parameter.
 */
package com.minovex.adsdk.network;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AdConfigApi {
    @GET("/matrix/adconfig/getADConfig")
    Observable<String> fetchADConfig(@Query("configVersion") String version);

    @GET("/matrix/v2/adconfig/getADConfig")
    Observable<String> fetchADConfigV2(@Query("configVersion") String version);
}
