/*
 * Classifies free-form error messages by keyword, and gives a display string for an error code.
 */
package com.minovex.adsdk.adsdk_lib.impl.error;

import com.minovex.adsdk.adsdk_lib.notify.ErrorCode;

public class ErrorTextParser {

    /**
     * 分析错误信息中的字符串，识别错误类型
     */
    public static ErrorCode parseErrorText(String str) {
        // Null or empty text gives None rather than Other.
        if (str == null || str.length() == 0) {
            return ErrorCode.None;
        }
        // Lower-casing makes matching case-insensitive: "No Fill reported" becomes "no fill
        // reported" and maps to NotFill. The checks run in order, so text that holds both "no
        // fill" and "network error" counts as NotFill.
        str = str.toLowerCase();
        if (str.indexOf("no fill") >= 0) {
            return ErrorCode.NotFill;
        } else if (str.indexOf("network error") >= 0) {
            return ErrorCode.NetWorkError;
        } else if (str.indexOf("frequent") >= 0) {
            return ErrorCode.Frenquent;
        } else {
            return ErrorCode.Other;
        }
    }

    /**
     * 获得 错误类型的描述
     */
    public static String errorCodeMessage(ErrorCode err) {
        if (err == ErrorCode.NotFill) {
            return "No Fill";
        } else if (err == ErrorCode.NetWorkError) {
            return "Network Error";
        } else if (err == ErrorCode.Frenquent) {
            return "Frequent";
        } else if (err == ErrorCode.ServerError) {
            return "Server error";
        } else if (err == ErrorCode.TimerOutNotRetry) {
            return "严重timeout";
        } else if (err == ErrorCode.HaltError) {
            return "内部错误";
        }
        // Codes without a listed text, such as None, Other or TimerOut, get an empty string.
        return "";
    }
}
