package com.minovex.adsdk.network;

import io.reactivex.g;

import retrofit2.b.f;
import retrofit2.b.t;

public interface AdConfigApi {
    /**
     * A leading "/" resolves against the host root, dropping any path in the base URL.
     */
    @f(a = "/matrix/adconfig/getADConfig")
    g<String> fetchADConfig(@t(a = "configVersion") String version);

    @f(a = "/matrix/v2/adconfig/getADConfig")
    g<String> fetchADConfigV2(@t(a = "configVersion") String version);
}
