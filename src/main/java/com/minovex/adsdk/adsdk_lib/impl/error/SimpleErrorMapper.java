/*
 * Maps error text to an ErrorCode by delegating to ErrorTextParser's keyword matching.
 */
package com.minovex.adsdk.adsdk_lib.impl.error;

import com.minovex.adsdk.adsdk_lib.notify.ErrorCode;

public class SimpleErrorMapper {
    public static ErrorCode toErrorCode(String text) {
        return ErrorTextParser.parseErrorText(text);
    }
}
