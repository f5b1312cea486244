/*
 * Event payload whose count the event-count task adds to its running total.
 */
package com.minovex.data.userachieve.event;

import com.minovex.data.userachieve.AchieveEventData;

public class CountEventData extends AchieveEventData {
    public int count;
}
