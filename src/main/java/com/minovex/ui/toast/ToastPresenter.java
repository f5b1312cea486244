/*
 * Displays a message given as text or as a string resource.
 */
package com.minovex.ui.toast;

public abstract class ToastPresenter {

    public abstract void showText(String message);

    public abstract void showResId(int stringResId);

}
