/*
 * Base fragment that applies the app's shared typeface, keeps its host context while attached if
 * that context implements FragmentHost, and maps user-visible hints to onVisible and onInvisible
 * hooks for subclasses. On detach it clears the host and, through reflection, sets the support
 * Fragment's private child fragment manager to null. If the field is missing or cannot be
 * accessed, it reports the error to the crash reporter instead of throwing.
 */
package com.minovex.common.base;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.minovex.App;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Field;

public class BaseFragment extends Fragment {

    public interface FragmentHost {
    }

    private FragmentHost host;

    protected void applyTypeface(TextView v) {
        Typeface type = App.getInstance().getTypeface();
        if (type != null) {
            v.setTypeface(type);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that does not implement FragmentHost leaves host null.
        if (context instanceof FragmentHost) {
            host = (FragmentHost) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            CrashReport.postCatchedException(new Throwable("Paint reporter(NoSuchFieldException) : " + e.toString()));
        } catch (IllegalAccessException e) {
            CrashReport.postCatchedException(new Throwable("Paint reporter(IllegalAccessException) : " + e.toString()));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back after super stores it. Every call fires exactly one hook, even when
        // the value has not changed.
        if (getUserVisibleHint()) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    protected void onVisible() {
    }

    protected void onInvisible() {
    }
}
