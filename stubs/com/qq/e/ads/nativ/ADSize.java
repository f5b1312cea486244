// Stand-in for the Tencent GDT ad SDK (compile-only): native express size.
package com.qq.e.ads.nativ;

public class ADSize {
    public static final int FULL_WIDTH = -1, AUTO_HEIGHT = -2;
    public ADSize(int width, int height) { }
}
