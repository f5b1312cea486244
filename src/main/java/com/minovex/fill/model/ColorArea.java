package com.minovex.fill.model;

import java.util.Set;

/**
 * One colour of a picture's plan: the area ids painted with it and the colour as "#AARRGGBB".
 */
public class ColorArea {
    public Set<Integer> areas;
    public String color;
}
