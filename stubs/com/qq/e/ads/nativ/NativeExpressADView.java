// Stand-in for the Tencent GDT ad SDK (compile-only): native express view.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    public NativeExpressADView(Context context) { super(context); }
    public void render() { }
    public void destroy() { }
}
