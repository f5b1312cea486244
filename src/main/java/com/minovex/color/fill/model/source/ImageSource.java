/*
 * Empty base type for image inputs such as BitmapSource and FileSource.
 */
package com.minovex.color.fill.model.source;

public abstract class ImageSource {
}
