/*
 * Mutable state for one colour: hex colour, number, filled and total counts, original position,
 * and one-shot animation flags.
 */
package com.minovex.business.color.widget;

public class ColorItem {
    public String colorHex;
    public int number;
    public int filledCount;
    public int totalCount;
    public boolean selected;//若选中则显示进度
    public boolean complete;// 若完成，播放完成动画
    public int position;

    public boolean increasing;// 若有绘制，播放进度增加动画
    public boolean pendingRemoval = false;
}
