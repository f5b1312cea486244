/*
 * Static getters that return three AppConfig fields; getAbTestConfigUrl returns configA.
 */
package com.minovex.business;

import com.minovex.AppConfig;

public class ConfigAccessor {

    public static String getConfigF() {
        return AppConfig.configF;
    }

    public static String getConfigB() {
        return AppConfig.configB;
    }

    public static String getAbTestConfigUrl() {
        return AppConfig.configA;
    }

}
