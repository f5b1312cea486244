package com.minovex.color.fill.filler;

/**
 * How a fill paints its areas: None restores the background, PureColor paints the given colour
 * without recording it (highlight), Auto paints and records the area's colour.
 */
public enum ColorUseFlag {
    None, PureColor, Auto
}
