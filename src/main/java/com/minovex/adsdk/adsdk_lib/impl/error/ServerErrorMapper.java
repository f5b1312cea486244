/*
 * Turns server error text or numeric codes into an ErrorCode. Specific phrases or codes are
 * matched first, and ErrorTextParser is used otherwise.
 */
package com.minovex.adsdk.adsdk_lib.impl.error;

import com.minovex.adsdk.adsdk_lib.notify.ErrorCode;

public class ServerErrorMapper {
    public static ErrorCode parseServerError(String str) {
        // These phrase checks are case-sensitive, unlike ErrorTextParser: "server error" in lower
        // case misses them and ends up as Other. str must be non-null, since indexOf on null
        // throws.
        if (str.indexOf("Server Error") >= 0) {
            return ErrorCode.ServerError;
        } else if (str.indexOf("Internal Error") >= 0) {
            return ErrorCode.ServerError;
        } else if (str.indexOf("frequently") >= 0) {
            return ErrorCode.Frenquent;
        }
        return ErrorTextParser.parseErrorText(str);
    }

    /**
     * Codes 1000, 1001, 1002, 2000 and 2001 map directly; any other code, such as 3000, is
     * classified from the text.
     */
    public static ErrorCode toErrorCode(String text, int code) {
        if (code == 1001) {
            return ErrorCode.NotFill;
        }
        if (code == 1002) {
            return ErrorCode.Frenquent;
        }
        if (code == 2000) {
            return ErrorCode.ServerError;
        }
        if (code == 2001) {
            return ErrorCode.ServerError;
        }
        if (code == 1000) {
            return ErrorCode.NetWorkError;
        }
        return ErrorTextParser.parseErrorText(text);
    }
}
