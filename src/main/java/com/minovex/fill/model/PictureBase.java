package com.minovex.fill.model;

import com.minovex.color.fill.model.CenterCell;

import java.util.HashMap;

/**
 * A picture's id, colour plan (index i is colour number i + 1) and label centres per area.
 */
public class PictureBase {
    private String id;
    private ColorArea[] plan;
    private HashMap<Integer, CenterCell> center;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ColorArea[] getPlan() {
        return plan;
    }

    public void setPlan(ColorArea[] plan) {
        this.plan = plan;
    }

    public HashMap<Integer, CenterCell> getCenter() {
        return center;
    }

    public void setCenter(HashMap<Integer, CenterCell> center) {
        this.center = center;
    }
}
