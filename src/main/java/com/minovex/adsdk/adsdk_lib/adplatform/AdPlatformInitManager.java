/*
 * Tracks one ad platform's SDK initialization through ADPlatformSDKInitState and tells waiting
 * callers the outcome. A caller runs beginInit to claim the start. If it returns true, the caller
 * starts the platform and later calls finishInit. finishInit moves the state to Success or Failure
 * on the main thread and then fires every listener registered so far, once each.
 */
package com.minovex.adsdk.adsdk_lib.adplatform;

import com.minovex.adsdk.adsdk_lib.impl.util.MainThreadPoster;

import java.util.ArrayList;

public class AdPlatformInitManager {
    ADPlatformSDKInitState initState = ADPlatformSDKInitState.None;

    public interface InitListener{
        void onResult(boolean success);
    }

    public ADPlatformSDKInitState getInitState() {
        return initState;
    }
    public void setInitState(ADPlatformSDKInitState initState) {
        this.initState = initState;
    }

    /**
     * Returns false while initialization is running or after it has succeeded, so only one start
     * happens. From any other state, such as None or Failure, it marks Initializing and returns
     * true.
     */
    public boolean beginInit(){
        if(getInitState()== ADPlatformSDKInitState.Initializing || getInitState()==ADPlatformSDKInitState.Success){
            return false;
        }
        setInitState(ADPlatformSDKInitState.Initializing);
        return true;
    }

    public void finishInit(final boolean success){
        MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
            @Override
            public void onHandler() {
                // The state is set before the listeners run, so a listener calling getInitState
                // sees the final result.
                setInitState(success?ADPlatformSDKInitState.Success:ADPlatformSDKInitState.Failure);
                notifyInitListeners(success);
            }
        });
    }


    ArrayList<InitListener> initListeners = null;
    public void addInitListener(InitListener listener){
        if (initListeners == null) {
            initListeners = new ArrayList<>();
        }
        initListeners.add(listener);
    }
    public void notifyInitListeners(boolean success){
        if(initListeners==null)
            return;
        // Iterates a copy so a callback can add a listener without breaking the loop. Each
        // listener is told once and then dropped; one added by a callback waits for the next result.
        ArrayList<InitListener> listeners=new ArrayList<>();
        for (InitListener listener:initListeners){
            listeners.add(listener);
        }
        initListeners.clear();
        for (InitListener listener:listeners){
            listener.onResult(success);
        }
        listeners.clear();
    }
}
