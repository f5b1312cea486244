/*
 * Starts the Chartboost SDK without a real activity: start builds an ActivityProxy from the
 * application and a context and hands it to Chartboost.startWithAppId. attach must run before the
 * SDK sees the proxy, because the overridden window-manager and application-context methods read
 * the context it stores.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.chartboost;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.WindowManager;

import com.chartboost.sdk.Chartboost;

import java.lang.reflect.Field;

public class ChartboostStarter {
    public static void start(Application application, Context context, String appId, String appSignature) {
        ActivityProxy proxy = new ActivityProxy();
        proxy.attach(application, context);

        Chartboost.startWithAppId(proxy, appId, appSignature);
    }

    // Stand-in activity built from a plain context so the SDK can start without a real activity
    private static class ActivityProxy extends Activity {

        Context context;

        /**
         * attachBaseContext sends the proxy's ordinary Context calls to the given context.
         */
        public void attach(Application application, Context context) {
            setApplication(application);
            attachBaseContext(context);
            this.context = context;
        }

        // Sets Activity's private application field via reflection
        private void setApplication(Application application) {
            // If reflection fails, the stack trace is printed and start goes on with the field
            // unset.
            try {
                Field field = Activity.class.getDeclaredField("mApplication");
                field.setAccessible(true);
                field.set(this, application);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }

        @Override
        public WindowManager getWindowManager() {
            return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        @Override
        public Context getApplicationContext() {
            // Returns the context passed to attach, which need not be an Application.
            return context;
        }
    }
}
