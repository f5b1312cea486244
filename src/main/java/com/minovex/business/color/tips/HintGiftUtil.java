/*
 * Stores and reads one persisted flag, key "hint_gift_received", which reads as false until it is
 * first written.
 */
package com.minovex.business.color.tips;

import com.minovex.library.base.PrefsUtils;

public class HintGiftUtil {
    public static boolean isHintGiftReceived() {
        return PrefsUtils.getBoolean("hint_gift_received", false);
    }

    public static void setHintGiftReceived(boolean received) {
        PrefsUtils.putBoolean("hint_gift_received", received);
    }
}
