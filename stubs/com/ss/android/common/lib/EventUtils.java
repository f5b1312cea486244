// Stand-in for the Toutiao applog SDK: conversion events (accepted, nothing is sent).
package com.ss.android.common.lib;

public class EventUtils {
    public static void setRegister(String method, boolean success) {
    }

    public static void setPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                   String paymentChannel, String currency, boolean success, int currencyAmount) {
    }
}
