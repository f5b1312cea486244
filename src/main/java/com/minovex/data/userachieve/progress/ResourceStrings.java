/*
 * Turns text of the form R.string.name or R.drawable.name into a resource looked up by name in the
 * app's own package.
 */
package com.minovex.data.userachieve.progress;

import android.content.Context;

// 解析通用资源：R.string.X / R.drawable.X 字符串
public class ResourceStrings {
    /**
     * Text without the prefix, or a name with no matching string resource, is returned unchanged.
     */
    public static String resolveString(Context ctx, String raw) {
        if (raw.startsWith("R.string.")) {
            String key = raw.substring("R.string.".length());
            int resId = ctx.getResources().getIdentifier(key, "string", ctx.getPackageName());
            if (resId != 0) {
                return ctx.getResources().getString(resId);
            }
        }
        return raw;
    }

    /**
     * Returns 0, which is never a valid resource id, when the prefix is missing or no drawable has
     * that name.
     */
    public static int resolveDrawableId(Context ctx, String resName) {
        if (resName.startsWith("R.drawable.")) {
            String key = resName.substring("R.drawable.".length());
            int resId = ctx.getResources().getIdentifier(key, "drawable", ctx.getPackageName());
            if (resId != 0) {
                return resId;
            }
        }
        return 0;
    }
}
