/*
 * Extends PictureBase's id, plan and label centres with the picture's file URLs, type codes and
 * saved progress, all as plain get/set pairs. The copy constructor copies each field by reference,
 * so the plan, center, categoryIds and progress objects stay shared with the source: changing an
 * element in one record shows in the other, while setting a new array on one does not.
 */
package com.minovex.fill.model;

/**
 * A picture with its file URLs, type (colorType 1 normal, 2 colored; sizeType 1 normal, 2
 * wallpaper), classify (0 normal, 1 bonus, 2 news), categories and saved progress (filled area ids).
 */
public class PictureDetail extends PictureBase {
    private String pdf;
    private String region;
    private String origin;
    private String colored;
    private int colorType;
    private int sizeType;
    private int classify;
    private String[] categoryIds;
    private int[] progress;

    /**
     * Leaves every int code at 0, which is none of the listed colorType, sizeType or classify
     * values, and every reference field null.
     */
    public PictureDetail() {
    }

    /**
     * A shallow copy: the arrays and the map are the same objects as in copy.
     */
    public PictureDetail(PictureDetail copy) {
        setId(copy.getId());
        setPlan(copy.getPlan());
        setCenter(copy.getCenter());
        pdf = copy.pdf;
        region = copy.region;
        origin = copy.origin;
        colored = copy.colored;
        colorType = copy.colorType;
        sizeType = copy.sizeType;
        classify = copy.classify;
        categoryIds = copy.categoryIds;
        progress = copy.progress;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getColored() {
        return colored;
    }

    public void setColored(String colored) {
        this.colored = colored;
    }

    public int getColorType() {
        return colorType;
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public int getSizeType() {
        return sizeType;
    }

    public void setSizeType(int sizeType) {
        this.sizeType = sizeType;
    }

    public int getClassify() {
        return classify;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public String[] getCategoryIds() {
        return categoryIds;
    }

    public void setCategoryIds(String[] categoryIds) {
        this.categoryIds = categoryIds;
    }

    /**
     * Returns the stored array itself, so a caller that edits it changes this record's saved
     * progress.
     */
    public int[] getProgress() {
        return progress;
    }

    /**
     * Keeps the caller's array rather than a copy, so later edits to it still show through here.
     */
    public void setProgress(int[] progress) {
        this.progress = progress;
    }
}
