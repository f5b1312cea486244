/*
 * Tag event payload; category tasks match its category and tagIds against their configured
 * filters.
 */
package com.minovex.data.userachieve.event;

import com.minovex.data.userachieve.AchieveEventData;

import java.util.List;

public class TagEventData extends AchieveEventData {
    public String classify ="";//分类
    public String category ="";
    public List<String> tagIds;
}
