/*
 * Exposes a static setFlag that takes a boolean and changes no state.
 */
package com.minovex.business;

public final class FlagSwitch {

    public static void setFlag(boolean b){
    }
}
