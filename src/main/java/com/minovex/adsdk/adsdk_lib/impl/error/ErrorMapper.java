/*
 * Maps error text together with an error-type number to an ErrorCode, and gives a short label for
 * the same type numbers.
 */
package com.minovex.adsdk.adsdk_lib.impl.error;

import com.minovex.adsdk.adsdk_lib.notify.ErrorCode;

public class ErrorMapper {

    public static ErrorCode toErrorCode(String text) {
        return ErrorTextParser.parseErrorText(text);
    }

    /**
     * The text is checked first, so "too many adworker threads!" gives HaltError for any errType.
     * Types 0, 2 and 3 map directly; any other type, such as 1, falls back to keyword parsing of
     * the text.
     */
    public static ErrorCode toErrorCode(String text, int errType) {
        if ("too many adworker threads!".equals(text)) {
            return ErrorCode.HaltError;
        }
        if (errType == 0) {
            return ErrorCode.ServerError;
        }
        if (errType == 2) {
            return ErrorCode.NetWorkError;
        }
        if (errType == 3) {
            return ErrorCode.NotFill;
        }
        return ErrorMapper.toErrorCode(text);
    }

    public static String describeErrorType(int errType) {
        switch (errType) {
        case 0:
            return "Internal Error";
        case 1:
            return "Invalid Request";
        case 2:
            return "Network Error";
        case 3:
            return "No Fill";
        default:
            // Type numbers outside 0 to 3 get an empty label.
            return "";
        }
    }
}
