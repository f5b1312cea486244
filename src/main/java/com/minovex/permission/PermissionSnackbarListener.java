/*
 * Dexter single-permission listener that shows a Snackbar on a given view when the permission is
 * denied and forwards a grant to an optional listener. The Snackbar can carry an action that opens
 * this app's system settings page. Instances come only from the nested Builder, which fixes the
 * view and message up front and collects the action, the Snackbar callback and the grant listener.
 * build() copies these into final fields, and the duration is always the Builder's fixed value.
 */
package com.minovex.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;

/**
 * Callback for permissions denials using a snackbar
 */
public class PermissionSnackbarListener extends BasePermissionListener {

    private final View view;
    private final String message;
    private final String actionText;
    private final View.OnClickListener actionListener;
    private final Snackbar.Callback callback;
    private final int duration;
    private final PermissionGrantedListener grantedListener;

    /**
     * Private, so Builder.build() is the only way to create an instance.
     */
    private PermissionSnackbarListener(View view, String message, String actionText,
                                       View.OnClickListener actionListener, Snackbar.Callback callback,
                                       int duration, PermissionGrantedListener grantedListener) {
        this.view = view;
        this.message = message;
        this.actionText = actionText;
        this.actionListener = actionListener;
        this.callback = callback;
        this.duration = duration;
        this.grantedListener = grantedListener;
    }

    @Override public void onPermissionGranted(PermissionGrantedResponse response) {
        // The base behaviour runs first, then the optional grant listener.
        super.onPermissionGranted(response);
        if (this.grantedListener != null) {
            this.grantedListener.onGranted(response);
        }
    }

    @Override public void onPermissionDenied(PermissionDeniedResponse response) {
        super.onPermissionDenied(response);
        // A new Snackbar is built on every denial, so repeated denials each show their own.
        Snackbar snackbar = Snackbar.make(view, message, duration);
        // Builder.setAction sets the text and the listener together, so the action is either fully
        // present or absent.
        if (actionText != null && actionListener != null) {
            snackbar.setAction(actionText, actionListener);
        }
        if (callback != null) {
            snackbar.setCallback(callback);
        }
        snackbar.show();
    }

    /**
     * Builder for the snackbar listener callback
     */
    public static class Builder {

        private final View view;
        private final String message;
        private String actionText;
        private View.OnClickListener actionListener;
        private Snackbar.Callback callback;
        private int duration;
        private PermissionGrantedListener grantedListener;

        private Builder(View view, String message) {
            // 0 equals Snackbar.LENGTH_LONG, and no setter changes it, so every Snackbar built
            // here uses that length.
            this.duration = 0;
            this.view = view;
            this.message = message;
        }

        public static Builder with(View view, String message) {
            return new Builder(view, message);
        }

        public static Builder with(View view, int messageResource) {
            // The string resource is resolved immediately through the view's context.
            return with(view, view.getContext().getString(messageResource));
        }

        public Builder setAction(String actionText) {
            this.actionText = actionText;
            // The click handler ignores the clicked view and uses the context of the Builder's
            // view.
            this.actionListener = new View.OnClickListener() {
                @Override public void onClick(View view) {
                    Context context = Builder.this.view.getContext();
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The "package:" URI selects this app's page in the application-details
                    // settings screen.
                    Uri uri = Uri.parse("package:" + context.getPackageName());
                    intent.setData(uri);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // NEW_TASK lets the settings screen start even when the view's context is not
                    // an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            };
            return this;
        }

        public Builder setAction(int actionTextResource) {
            // The resource is resolved now through the view's context, then handled like the
            // string overload.
            return setAction(view.getContext().getString(actionTextResource));
        }

        public Builder setCallback(Snackbar.Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setGrantedListener(PermissionGrantedListener grantedListener) {
            this.grantedListener = grantedListener;
            return this;
        }

        public PermissionSnackbarListener build() {
            // A Builder can be reused, and each build() takes the values current at that moment.
            return new PermissionSnackbarListener(view, message, actionText, actionListener,
                    callback, duration, grantedListener);
        }
    }

    /**
     * Receives the grant response after the base listener has handled it.
     */
    public interface PermissionGrantedListener {
        void onGranted(PermissionGrantedResponse response);
    }
}
