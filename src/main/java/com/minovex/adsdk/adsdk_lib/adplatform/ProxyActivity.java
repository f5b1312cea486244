/*
 * Lets an Activity instance that the system did not launch act inside a host context. attachHost
 * sets its application and base context, and the overrides below route window, system-service,
 * start and application-context requests to that host.
 */
package com.minovex.adsdk.adsdk_lib.adplatform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class ProxyActivity extends Activity {
    Context hostContext;

    /**
     * Must run before any override below, since they all read hostContext. attachBaseContext can
     * set the base only once, so a second call fails.
     */
    public void attachHost(Application application, Context hostContext){
        injectApplication(application);
        attachBaseContext(hostContext);
        this.hostContext = hostContext;
    }

    // Sets the private Activity.mApplication field via reflection.
    private void injectApplication(Application application){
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
        return (WindowManager)hostContext.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public Object getSystemService(String name) {
        return hostContext.getSystemService(name);
    }

    @Override
    public void startActivity(Intent intent) {
        // hostContext need not be an Activity, and starting an activity from a non-Activity
        // context requires FLAG_ACTIVITY_NEW_TASK; the caller's Intent is changed in place.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        hostContext.startActivity(intent);
    }

    @Override
    public Context getApplicationContext() {
        return hostContext;
    }
}
