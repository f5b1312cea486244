// Stand-in for the Tencent GDT ad SDK (compile-only): banner size.
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
