/*
 * DailyItem with no fields, told apart from other entries only by its type.
 */
package com.minovex.business.daily.v2;

public class DailyPlaceholderItem implements DailyItem {
}
