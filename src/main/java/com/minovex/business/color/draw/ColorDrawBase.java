/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.minovex.business.color.draw;

public abstract class ColorDrawBase {
}
