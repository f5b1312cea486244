package com.minovex;

/**
 * Build-time settings. The server addresses point at this machine by default; the system property
 * "minovex.server" (read when this class loads) sets another base, e.g. for a test server.
 */
public class AppConfig {

    public static final String FLAVOR = "gp";

    public static final String storeName = "Google Play";

    /**
     * App id handed to the crash reporter.
     */
    public static final String CRASH_REPORT_ID = "minovex-crash";

    private static final String SERVER = System.getProperty("minovex.server", "http://localhost:8390");

    /**
     * Base URL of the game server, without a trailing slash: requests add "/paint/v1/...".
     */
    public static String configF = SERVER;

    /**
     * URL of the A/B test configuration.
     */
    public static String configA = SERVER + "/abtest/config";

    /**
     * Base URL of the configuration server.
     */
    public static String configB = SERVER + "/config";
}
