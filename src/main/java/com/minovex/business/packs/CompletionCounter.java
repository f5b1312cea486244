/*
 * Counts arrivals under the object's lock and runs the action on the arrival that makes the count
 * equal total; later arrivals pass total and do not run it again.
 */
package com.minovex.business.packs;

/**
 * 用于记录各子项与最终画面的加载情况，全部到达后执行回调。
 */
public final class CompletionCounter {
    private final Runnable action;
    private final int total;
    private int count;

    CompletionCounter(Runnable action, int total) {
        this.action = action;
        this.total = total;
        count = 0;
    }

    /**
     * 一个 view 完成了展示，或准备好了展示
     */
    public synchronized void arrive() {
        ++count;
        if (count == total) {
            action.run();
        }
    }
}
