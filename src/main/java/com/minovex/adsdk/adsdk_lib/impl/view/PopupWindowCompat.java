/*
 * Sets a PopupWindow's window layout type by calling its declared setWindowLayoutType(int) through
 * reflection, after making it accessible. A missing method, an access failure or an exception
 * thrown by the call is logged and swallowed, so the window keeps its default type and the caller
 * continues.
 */
package com.minovex.adsdk.adsdk_lib.impl.view;

import android.util.Log;
import android.widget.PopupWindow;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PopupWindowCompat {
    public static void setWindowLayoutType(PopupWindow popupWindow, int layoutType) {
        try {
            Method method = PopupWindow.class.getDeclaredMethod("setWindowLayoutType", int.class);
            method.setAccessible(true);
            method.invoke(popupWindow, layoutType);
        } catch (NoSuchMethodException e) {
            Log.w("facebook", String.format("Unable to set popUpWindow window layout type: %s", new Object[]{e.getLocalizedMessage()}));
        } catch (IllegalAccessException e) {
            Log.w("facebook", String.format("Unable to set popUpWindow window layout type: %s", new Object[]{e.getLocalizedMessage()}));
        } catch (InvocationTargetException e) {
            // An exception thrown inside the invoked method is logged at debug level; the other
            // two failures are logged as warnings.
            Log.d("facebook", String.format("Unable to set popUpWindow window layout type: %s", new Object[]{e.getLocalizedMessage()}));
        }

    }



}
