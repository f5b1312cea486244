/*
 * Mutable boolean box whose public value can be changed by anyone who holds the reference.
 */
package com.minovex.adsdk.adsdk_lib.impl.util;

public class BooleanHolder {
    public boolean value;
}
