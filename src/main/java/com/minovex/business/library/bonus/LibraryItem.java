/*
 * Wraps an ImgEntity as a picture row, or, through the no-argument constructor, makes a header row
 * with a null entity; the view type the adapter dispatches on is fixed at construction.
 */
package com.minovex.business.library.bonus;

import com.minovex.data.db.entities.ImgEntity;

import java.util.ArrayList;
import java.util.List;

public class LibraryItem {

    public static final int VIEW_TYPE_BONUS = 1;
    public static final int VIEW_TYPE_FACEBOOK = 0;

    private final int viewType;

    public final ImgEntity entity;

    public LibraryItem(ImgEntity item) {
        this.entity = item;
        viewType = VIEW_TYPE_BONUS;
    }

    public LibraryItem(){
        viewType = VIEW_TYPE_FACEBOOK;
        entity = null;
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * A null list gives an empty list. Every entry becomes a picture row, so no header is added
     * here.
     */
    public static List<LibraryItem> fromEntities(List<ImgEntity> entities) {
        List<LibraryItem> items = new ArrayList<>();
        if (entities == null) {
            return items;
        }
        for (ImgEntity entity : entities) {
            items.add(new LibraryItem(entity));
        }
        return items;
    }
}
