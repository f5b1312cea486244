/*
 * Builds two indexes from label centres, the colour-to-block sets and the saved per-block colours.
 * AreaMap holds every centre and each colour's block set, keeping the caller's sets themselves.
 * RegionIndex holds the progress: the coloured blocks of each colour, the colours whose blocks are
 * all coloured, and the centred blocks still to paint. init must succeed before the getters or
 * selectRegionIds return data. Afterwards, markFinished and removeBlock change RegionIndex in
 * place.
 */
package com.minovex.color.fill.model;

import android.util.SparseArray;

import com.debug.log.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ColorData {

    private AreaMap areaMap;

    private RegionIndex blockIndex;

    public AreaMap getAreaMap() {
        return areaMap;
    }

    public RegionIndex getBlockIndex() {
        return blockIndex;
    }

    /**
     * Returns a new set of the colour's blocks: those already coloured when finished is true,
     * otherwise those not yet coloured. Returns null when colorId has no block set. Example:
     * blocks {10, 11} with {10} coloured gives {10} for true and {11} for false.
     */
    public Set<Integer> selectRegionIds(int colorId, boolean finished) {
        Set<Integer> colorRegions = areaMap.regions.get(colorId);
        if (colorRegions == null) {
            return null;
        }
        // Not null for a colour found above, because init adds an entry to both maps for each
        // colour in the same loop.
        Set<Integer> regions = blockIndex.regionsByColor.get(colorId);
        Set<Integer> selected = new HashSet<>();
        for (Integer regionId : colorRegions) {
            if (finished) {
                if (regions.contains(regionId)) {
                    selected.add(regionId);
                }
            } else {
                if (!regions.contains(regionId)) {
                    selected.add(regionId);
                }
            }
        }
        return selected;
    }

    /**
     * Leaves earlier results in place when centerMap or allBlockRegions is null. A null or empty
     * colorMap just means no block counts as coloured.
     */
    public void init(HashMap<Integer, CenterCell> centerMap, HashMap<Integer, Set<Integer>> allBlockRegions,
                     HashMap<Integer, AreaBounds> colorMap) {
        Logger.debug("ColorDataCore", "init");
        if (allBlockRegions == null || centerMap == null) {
            Logger.warn("ColorDataCore", "null data");
            return;
        }
        SparseArray<CenterCell> cells = new SparseArray<>();
        SparseArray<Set<Integer>> regions = new SparseArray<>();
        SparseArray<Set<Integer>> regionsByColor = new SparseArray<>();
        HashSet<Integer> finished = new HashSet<>();
        HashMap<Integer, CellInfo> blocks = new HashMap<>();
        // Every centred block starts in blocks; coloured ones are removed below, so blocks ends up
        // holding the centred blocks still to paint.
        for (Map.Entry<Integer, CenterCell> entry : centerMap.entrySet()) {
            int blockId = entry.getKey();
            CenterCell cell = entry.getValue();
            cells.put(blockId, cell);
            CellInfo info = new CellInfo();
            info.center = cell;
            blocks.put(blockId, info);
        }
        boolean colorMapAvailable = colorMap != null && !colorMap.isEmpty();
        for (Map.Entry<Integer, Set<Integer>> entry : allBlockRegions.entrySet()) {
            int colorId = entry.getKey();
            Set<Integer> blocksInRegion = entry.getValue();
            regions.append(colorId, blocksInRegion);

            Set<Integer> finishedidBlocks = new HashSet<>();
            regionsByColor.append(colorId, finishedidBlocks);

            for (Integer blockId : blocksInRegion) {
                CellInfo info = blocks.get(blockId);
                if (info != null) {
                    // A block listed under several colours keeps the colour the loop reaches last.
                    info.regionId = colorId;
                }
                // A block counts as coloured when colorMap has bounds for it with a non-null
                // colorId.
                if (colorMapAvailable) {
                    AreaBounds bounds = colorMap.get(blockId);
                    if (bounds != null && bounds.colorId != null) {
                        finishedidBlocks.add(blockId);
                        blocks.remove(blockId);
                    }
                }
            }
            // Marks the colour finished when all its blocks are coloured, such as two of two. A
            // colour with an empty block set is finished too, since 0 equals 0.
            if (colorMapAvailable) {
                int originSize = blocksInRegion.size();
                if (finishedidBlocks.size() == originSize) {
                    finished.add(colorId);
                }
            }
        }
        areaMap = new AreaMap(cells, regions);
        blockIndex = new RegionIndex(regionsByColor, finished, blocks);
    }

    /**
     * Fixed lookup of centres by block id and of each colour's block set, as init built them.
     */
    public static class AreaMap {

        final SparseArray<CenterCell> cells;

        final SparseArray<Set<Integer>> regions;

        AreaMap(SparseArray<CenterCell> cells, SparseArray<Set<Integer>> regions) {
            this.cells = cells;
            this.regions = regions;
        }

        public CenterCell getCell(int blockId) {
            return cells.get(blockId);
        }

        public int regionCount(){
            return regions.size();
        }

        public Set<Integer> getRegion(int colorId) {
            return regions.get(colorId);
        }

        public SparseArray<CenterCell> getCells() {
            return cells;
        }

        public int sizeOf(int colorId) {
            Set<Integer> region = regions.get(colorId);
            if (region == null) {
                return 0;
            } else {
                return region.size();
            }
        }

    }

    /**
     * Mutable progress state. markFinished and removeBlock change the collections init created in
     * place.
     */
    public static class RegionIndex {
        final SparseArray<Set<Integer>> regionsByColor;

        final HashSet<Integer> finished;

        final HashMap<Integer, CellInfo> blocks;

        RegionIndex(SparseArray<Set<Integer>> regionsByColor, HashSet<Integer> finished, HashMap<Integer, CellInfo> leftBlocks) {
            this.regionsByColor = regionsByColor;
            this.finished = finished;
            this.blocks = leftBlocks;
        }

        /**
         * Order follows HashSet iteration, so the ids are not sorted.
         */
        public int[] finishedIds() {
            if (finished == null) {
                return null;
            } else {
                int[] array = new int[finished.size()];
                Iterator<Integer> iterator = finished.iterator();
                for (int i = 0; iterator.hasNext(); i++) {
                    array[i] = iterator.next();
                }
                return array;
            }
        }

        public HashMap<Integer, CellInfo> getBlocks() {
            return blocks;
        }

        public Set<Integer> getRegions(int colorId) {
            return regionsByColor.get(colorId);
        }

        /**
         * Unlike getRegions, returns a copy that callers can change without touching the index.
         */
        public Set<Integer> copyRegions(int colorId) {
            Set<Integer> regions = getRegions(colorId);
            if (regions == null) {
                return null;
            } else {
                return new HashSet<>(regions);
            }
        }

        public int regionSize(int colorId) {
            if (regionsByColor == null) {
                return 0;
            }
            Set<Integer> regions = regionsByColor.get(colorId);
            if (regions == null) {
                return 0;
            } else {
                return regions.size();
            }
        }

        /**
         * colorId must have a set from init; for an unknown colour, get yields null and the call
         * throws.
         */
        public boolean containsRegion(int colorId, int blockId) {
            return regionsByColor.get(colorId).contains(blockId);
        }

        public void markFinished(int colorId) {
            finished.add(colorId);
        }

        public void removeBlock(int blockId) {
            blocks.remove(blockId);
        }

        public int finishedCount(){
            return finished.size();
        }
    }

    public static class CellInfo {

        public CenterCell center = null;

        /**
         * The block's colour id from init, or -1 when no colour set lists the block.
         */
        public int regionId = -1;

    }

}
