package com.minovex.color.fill;

/**
 * Events of the colouring view for the screen around it.
 */
public interface FillActions {
    /** A tap arrived with no colour selected. */
    void onReset();

    /** A fill was queued; the colour list is locked until it is done. */
    void onFillStart();

    /** An area of the block was filled: filled of total areas done. */
    void onTouchAt(int block, int filled, int total);

    /** A block was completed: completedBlocks of totalBlocks done. */
    void onTouch(int completedBlocks, int totalBlocks);

    /** Whether taps are refused while the drawing thread is busy. */
    boolean isBusy();

    /** The tap was outside the selected colour. */
    void onDestroy();
}
