/*
 * Reads tab settings from the flat array MainTabs.tabItems, where each tab has four entries in a
 * row: page type, title resource, icon resource and colour resource. Each getter computes index ×
 * 4 + offset. For example, getColorRes(2) reads entry 11. getCount divides the length by 4, so a
 * trailing partial group is not counted.
 */
package com.minovex.business.main;

// Tab data is stored flat, four entries per tab.
public class MainPageTabItems {

    public enum MainPageType {
        PageType_Library,
        PageType_Daily,
        PageType_Activity,
        PagetType_MyWorks,
    }

    private static Object[] items = MainTabs.tabItems;

    public static int getCount(){
        return items.length / 4;
    }

    public static MainPageType getPageType(int index) {
        int unit = 4;
        int offset = 0;
        // An index at or past getCount throws ArrayIndexOutOfBoundsException; a wrong entry type
        // fails the cast.
        return (MainPageType) items[index * unit + offset];
    }

    public static int getTitleRes(int index) {
        int unit = 4;
        int offset = 1;
        return (int) items[index * unit + offset];
    }

    public static int getIconRes(int index) {
        int unit = 4;
        int offset = 2;
        return (int) items[index * unit + offset];
    }

    public static int getColorRes(int index) {
        int unit = 4;
        int offset = 3;
        return (int) items[index * unit + offset];
    }

}
