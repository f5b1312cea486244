/*
 * Holds banner entries in insertion order and looks them up by group string or by banner type.
 */
package com.minovex.business.library.banner;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BannerList {
    private List<LibraryBannerBean> items = new ArrayList<>();

    public void add(LibraryBannerBean item) {
        items.add(item);
    }

    /**
     * Returns the backing list itself, so changes the caller makes show up here.
     */
    public List<LibraryBannerBean> getItems() {
        return items;
    }

    /**
     * Returns null, not an empty list, when nothing matches, and targetGroup must be non-null.
     * Entries whose group is null never match.
     */
    public List<LibraryBannerBean> filterByGroup(String targetGroup) {
        LinkedList<LibraryBannerBean> list = null;
        for (LibraryBannerBean item : items) {
            if (targetGroup.equals(item.group)) {
                if (list == null) {
                    list = new LinkedList<>();
                }
                list.add(item);
            }
        }
        return list;
    }

    /**
     * The loop does not stop at the first hit, so the last matching entry wins. Returns null when
     * none match.
     */
    public LibraryBannerBean findByType(LibraryBannerBean.BannerType type) {
        LibraryBannerBean target = null;
        for (LibraryBannerBean item : items) {
            if (type == item.type) {
                target = item;
            }
        }
        return target;
    }
}
