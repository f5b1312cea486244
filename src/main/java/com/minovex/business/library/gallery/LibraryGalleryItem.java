/*
 * Immutable data for one gallery cell: the image entity proxy plus whether it is marked new and
 * pinned.
 */
package com.minovex.business.library.gallery;

public class LibraryGalleryItem {

    public final boolean isNew;
    public final ImgEntityAccessProxy imgEntity;
    public final boolean isPinned;

    public LibraryGalleryItem(ImgEntityAccessProxy imgEntity, boolean isNew, boolean isPinned) {
        this.imgEntity = imgEntity;
        this.isNew = isNew;
        this.isPinned = isPinned;
    }
}
