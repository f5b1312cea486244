/*
 * Maps achievement event kinds to and from their lowercase names; any name that cannot be parsed,
 * including null, falls back to NONE.
 */
package com.minovex.data.userachieve;

public class AchieveEventData {
    public static enum AchieveEvent {
        NONE,
        COLORED,
        DAILY_ACTIVE,
        WATCHAD,
        SHARE
    }

    public static String toName(AchieveEvent e){
        return e.name().toLowerCase();
    }

    public static AchieveEvent parseEvent(String name){
        try {
            return AchieveEvent.valueOf(name.toUpperCase());
        }catch (Exception e){
            return AchieveEvent.NONE;
        }
    }
}
