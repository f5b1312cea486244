// Stand-in for the Facebook SDK core: routes activity results to the callbacks registered per request code.
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    class Impl implements CallbackManager {
        final SparseArray<Callback> callbacks = new SparseArray<>();

        public void registerCallback(int requestCode, Callback callback) {
            callbacks.put(requestCode, callback);
        }

        public void unregisterCallback(int requestCode) {
            callbacks.remove(requestCode);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only callbacks registered on this instance are looked up, whereas the Facebook SDK's
            // CallbackManagerImpl falls back to its static callbacks when none matches.
            Callback callback = callbacks.get(requestCode);
            return callback != null && callback.onActivityResult(resultCode, data);
        }
    }
}
