/*
 * Declares, without implementing, what a fill engine offers: setters that hand it the region and
 * area bitmaps, the colour map, area adjacency and centre map; queries for its plan, progress and
 * the fill step behind a pair step; and calls that fill sets of areas with colour pairs, check
 * whether a step can be filled, clear fills, reset and refresh.
 */
package com.minovex.color.fill;

import android.graphics.Bitmap;

import com.minovex.color.fill.model.AreaBounds;
import com.minovex.color.fill.model.ColorData;
import com.minovex.color.fill.model.step.ColorPair;
import com.minovex.color.fill.model.step.FillStep;
import com.minovex.color.fill.model.step.PairStep;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * The fill engine behind a DrawingThread: region map, colour plan, edit bitmap and the fills on it.
 */
public interface IFillColorFilter {
    String getName();

    void setAdjacency(HashMap<Integer, Set<Integer>> adjacency);

    void fillBitmap(Bitmap bitmap, boolean forPlan, int programMode);

    void setBitmap(Bitmap bitmap);

    int getColorAt(byte[] bytes, int index);

    void setCenterMap(ColorData.AreaMap coloringData);

    void setBitmaps(Bitmap regionMap, Bitmap areaMap);

    void setColorMap(HashMap<Integer, AreaBounds> colorMap);

    void reset();

    void clearFill();

    FillStep getRegion(PairStep pairStep);

    int getProgress();

    void refresh();

    HashMap<Integer, AreaBounds> getPlan();

    boolean fillAreas(Set<Integer> areaIds, List<ColorPair> colorPairs);

    void setRegion(ColorPair colorPairs);

    boolean canFill(FillStep fillStep);
}
