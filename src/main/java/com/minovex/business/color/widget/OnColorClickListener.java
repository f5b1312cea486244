/*
 * Receives the clicked item's current adapter position and the item.
 */
package com.minovex.business.color.widget;

public interface OnColorClickListener {
    void onColorClick(int position, ColorItem item);
}
