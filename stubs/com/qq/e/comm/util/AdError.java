// Stand-in for the Tencent GDT ad SDK (platform not turned on by the app's config: compile-only, serves no ads): an error.
package com.qq.e.comm.util;

public class AdError {
    private final int errorCode;
    private final String errorMsg;
    public AdError(int errorCode, String errorMsg) { this.errorCode = errorCode; this.errorMsg = errorMsg; }
    public int getErrorCode() { return errorCode; }
    public String getErrorMsg() { return errorMsg; }
}
