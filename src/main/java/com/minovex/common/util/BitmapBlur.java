/*
 * Blurs a bitmap in place with the RenderScript blur intrinsic. The pixels are copied into an
 * input allocation, blurred into an output allocation of the same type, and copied back into the
 * source, which is returned as the same object. Every RenderScript object is destroyed afterwards,
 * even when a step throws.
 */
package com.minovex.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BitmapBlur {
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static Bitmap blurBitmap(Context context, Bitmap source, int radius) throws RSRuntimeException {
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicBlur blur = null;
        try {
            rs = RenderScript.create(context);
            rs.setMessageHandler(new RenderScript.RSMessageHandler());
            input = Allocation.createFromBitmap(rs, source, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            // Created for U8_4 elements, which match 8-bit four-channel pixels such as ARGB_8888
            // bitmaps.
            blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blur.setInput(input);
            // ScriptIntrinsicBlur accepts radii above 0 and up to 25; other values make setRadius
            // throw.
            blur.setRadius(radius);
            blur.forEach(output);
            output.copyTo(source);
        } finally {
            // Each object is null-checked because creation may have failed partway, leaving the
            // later ones unset.
            if (output != null) {
                output.destroy();
            }
            if (input != null) {
                input.destroy();
            }
            if (blur != null) {
                blur.destroy();
            }
            if (rs != null) {
                rs.destroy();
            }
        }
        return source;
    }
}
