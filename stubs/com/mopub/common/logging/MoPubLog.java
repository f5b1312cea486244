// Stand-in for the MoPub SDK (compile-only): log levels.
package com.mopub.common.logging;

public class MoPubLog {
    public enum LogLevel { NONE, DEBUG }
}
