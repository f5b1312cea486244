package com.minovex.color.fill.filler;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;

import com.minovex.color.fill.IFillColorFilter;
import com.minovex.color.fill.model.AreaBounds;
import com.minovex.color.fill.model.CenterCell;
import com.minovex.color.fill.model.ColorData;
import com.minovex.color.fill.model.step.ColorPair;
import com.minovex.color.fill.model.step.FillStep;
import com.minovex.color.fill.model.step.PairStep;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Filter working on one program (see {@link Program}) through its handle. After clearFill or
 * detach, every method returns a default instead of touching the program.
 * <p>
 * Region map encoding: an RGBA image of the region resolution in which a pixel with alpha 255 and
 * a non-zero RGB belongs to the area whose id is that RGB as a 24-bit number (0xRRGGBB, so ids
 * 1..65535 fit the 16-bit packing of setAdjacency). Any other pixel (transparent, or opaque black)
 * is line or outside and is never filled. The same ids are used by the plan and the centres.
 */
public class FillColorFillerN implements IFillColorFilter {

    private FillColorFillerN(boolean useFillCallback, FillColorStepCallback callback) {
        this.stepCallback = callback;
        this.useStepCallback = useFillCallback;
    }

    public static IFillColorFilter create(boolean useFillCallback, FillColorStepCallback callback) {
        // Logs the engine version each time a filler is created.
        Log.i("NFillColorFilter", "init version = " + FillColorFillerN.nVersion());
        return new FillColorFillerN(useFillCallback, callback);
    }

    @Override
    public String getName() {
        // This guard is repeated in each method so nothing reaches a program that has been
        // released.
        if (!alive) {
            return "";
        }
        return nGetCenterMapString(nativeProgram);
    }

    @Override
    public void setAdjacency(HashMap<Integer, Set<Integer>> adjacency) {
        if (!alive) {
            return;
        }
        ArrayList<Integer> int32List = new ArrayList<>();
        for (Map.Entry<Integer, Set<Integer>> entry : adjacency.entrySet()) {
            int blockId = entry.getKey();
            Set<Integer> adjacentId = entry.getValue();
            // each pair is packed as (blockId << 16) | adjacent id, 16 bits each
            int pre = (blockId & 0x0000FFFF) << 16;
            // Ids must fit in 16 bits, because higher bits are dropped. For example, block 3 next
            // to block 7 packs as 0x00030007.
            for (Integer integer : adjacentId) {
                int32List.add(pre | (integer & 0x0000FFFF));
            }
        }
        // Unboxes the values into the int array the program call takes; the count is passed
        // alongside it.
        int i = 0;
        final int[] array = new int[int32List.size()];
        for (Integer val : int32List) {
            array[i] = val;
            i++;
        }
        nInitBlockAreaMap(nativeProgram, array, int32List.size());
    }

    @Override
    public void fillBitmap(Bitmap bitmap, boolean forPlan, int programMode) {
        if (!alive) {
            return;
        }
        nInitEditBitmap(nativeProgram, bitmap, forPlan, programMode);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        if (!alive) {
            return;
        }
        nInitColorBitmap(nativeProgram, bitmap);
    }

    @Override
    public int getColorAt(byte[] bytes, int index) {
        if (!alive) {
            return 0;
        }
        return nDecryptColoredBitmap(nativeProgram, bytes, index);
    }

    @Override
    public void setCenterMap(ColorData.AreaMap coloringData) {
        if (!alive) {
            return;
        }
        SparseArray<CenterCell> cells = coloringData.getCells();
        int n = cells.size();
        int[] block = new int[n];
        // three ints per cell: x, y, size
        int[] centers = new int[n * 3];
        // block[i] and centers[3i..3i+2] describe the same cell. For example, cell 5 at (10, 20)
        // with size 4 at index 1 gives centers[3..5] = 10, 20, 4.
        for (int i = 0; i < n; i++) {
            block[i] = cells.keyAt(i);
            CenterCell cell = cells.valueAt(i);
            int j = i * 3;
            centers[j] = cell.posX;
            centers[j + 1] = cell.posY;
            centers[j + 2] = cell.size;
        }
        nInitCenterMap(nativeProgram, block, centers);
    }

    @Override
    public void setBitmaps(Bitmap regionMap, Bitmap areaMap) {
        if (!alive) {
            return;
        }
        nInitRegionAreas(nativeProgram, regionMap, areaMap);
    }

    @Override
    public void setColorMap(HashMap<Integer, AreaBounds> colorMap) {
        if (!alive) {
            return;
        }
        // three ints per area: id, has-color flag, color id
        int[] input = new int[colorMap.size() * 3];
        int i = 0;
        for (Map.Entry<Integer, AreaBounds> entry : colorMap.entrySet()) {
            int areaId = entry.getKey();
            int j = i * 3;
            input[j] = areaId;
            AreaBounds areaBounds = entry.getValue();
            Integer colorId = areaBounds.colorId;
            // Flag 0 marks an uncoloured area, so a real colour id of 0 is still told apart.
            if (colorId == null) {
                input[j + 1] = 0;
                input[j + 2] = 0;
            } else {
                input[j + 1] = 1;
                input[j + 2] = colorId;
            }
            i++;
        }
        nPreFillAreas(nativeProgram, input);
    }

    @Override
    public void reset() {
        if (!alive) {
            return;
        }
        nPreFillBadAreas(nativeProgram);
    }

    /**
     * Releases the program; the filler does nothing afterwards.
     */
    @Override
    public void clearFill() {
        // alive is cleared before the handle is destroyed, so later calls return early.
        alive = false;
        stepCallback = null;
        nDestroy(nativeProgram);
    }

    /**
     * Stops all calls like clearFill does, but leaves the program undestroyed.
     */
    @Deprecated
    public void detach() {
        alive = false;
        stepCallback = null;
    }

    @Override
    public FillStep getRegion(PairStep pairStep) {
        if (!alive) {
            return null;
        }
        int a = pairStep.from;
        int b = pairStep.to;
        final boolean[] valid = new boolean[1];
        final int[] output = new int[3];
        // Unboxing throws NullPointerException when startColor or endColor is null.
        final int startColor = pairStep.startColor;
        nProcessColorByNumber(nativeProgram, a, b, startColor,
                pairStep.endColor, valid, output);
        // The lookup sets valid[0] and writes the area id and the tap point into output.
        if (valid[0]) {
            int colorId = output[0];
            int regionId = output[1];
            int area = output[2];
            FillStep fillStep = new FillStep(colorId, pairStep.endColor);
            // canFill passes these two values as areaStart and areaEnd of the step-by-step fill.
            fillStep.areas = new int[]{regionId, area};
            return fillStep;
        }
        return null;
    }

    /**
     * Returns 2 once the last canFill or refresh produced a result, otherwise 3. It does not check
     * alive.
     */
    @Override
    public int getProgress() {
        if(hasEditResult){
            return 2;
        }
        return 3;
    }

    @Override
    public void refresh() {
        if (!alive) {
            return;
        }
        int count = nResetEditBmp(nativeProgram);
        // A negative count from the reset means there is no edit result.
        hasEditResult = count >= 0;
    }

    @Override
    public HashMap<Integer, AreaBounds> getPlan() {
        if (!alive) {
            return null;
        }
        int mapSize = nGetAreaMapSize(nativeProgram);
        int[] keys = new int[mapSize];
        // six ints per area: top, bottom, right, left, has-color flag, color id
        int[] data = new int[mapSize * 6];
        nGetAreaMap(nativeProgram, keys, data);
        HashMap<Integer, AreaBounds> areas = new HashMap<>();
        for (int i = 0; i < mapSize; i++) {
            int areaId = keys[i];
            AreaBounds areaBounds = new AreaBounds();
            // Area i occupies data[6i..6i+5]; for example, i = 2 reads data[12..17]. Note the
            // order: top, bottom, right, left.
            int j = i * 6;
            areaBounds.top = data[j];
            areaBounds.bottom = data[j + 1];
            areaBounds.right = data[j + 2];
            areaBounds.left =  data[j + 3];
            int flag = data[j + 4];
            // When the flag is 0, data[j + 5] is ignored.
            if (flag == 0) {
                areaBounds.colorId = null;
            } else {
                areaBounds.colorId = data[j + 5];
            }
            areas.put(areaId, areaBounds);
        }
        return areas;
    }

    @Override
    public boolean fillAreas(Set<Integer> areaIds, List<ColorPair> colorPairs) {
        if (!alive) {
            return false;
        }
        // Keeps the second id of each pair that is not already in areaIds, duplicates included.
        // Returns false without a program call when none remain.
        List<Integer> input = new LinkedList<>();
        for (ColorPair input2 : colorPairs) {
            int to = input2.second;
            if (!areaIds.contains(to)) {
                input.add(to);
            }
        }
        if (input.size() == 0) {
            return false;
        }
        // convert to int array
        int[] inputIds = new int[input.size()];
        for (int i = 0; i < input.size(); i++) {
            inputIds[i] = input.get(i);
        }
        // Passes the ordinal, so reordering ColorUseFlag changes what the program receives. Unlike
        // canFill, this leaves hasEditResult unchanged.
        int result = nFillForSingleColor(nativeProgram, ColorUseFlag.None.ordinal(), 0, inputIds);
        return result > 0;
    }

    @Override
    public void setRegion(ColorPair colorPairs) {
        if (!alive) {
            return;
        }
        // The program result is ignored here.
        int pureColor = colorPairs.second;
        int originColor = colorPairs.first;
        nFillForSingleColor(nativeProgram, ColorUseFlag.PureColor.ordinal(),
                originColor,
                new int[]{pureColor});
    }

    /**
     * Three paths: a step-by-step fill when regionId and areas are set and step callbacks are on;
     * a plain Auto fill when only regionId is set; otherwise a None fill with origin 0. Each path
     * sets hasEditResult.
     */
    @Override
    public boolean canFill(FillStep fillStep) {
        if (!alive) {
            return false;
        }
        int colorId = fillStep.colorId;
        Integer originColor = fillStep.regionId;
        boolean useColor = originColor != null;
        int result;
        if (useColor) {
            // areas must hold at least two values on this path.
            if (fillStep.areas != null && useStepCallback) {
                result = nFillForSingleColorStep(nativeProgram,
                        fillStep.areas[0],
                        fillStep.areas[1],
                        ColorUseFlag.Auto.ordinal(),
                        originColor,
                        colorId,
                        new FillColorStepCallback() {
                            @Override
                            public void callback(int level, int levelSize, int colorId, int area) {
                                // Reads the field on each report, so reports stop once clearFill
                                // or detach clears it.
                                if (stepCallback != null) {
                                    stepCallback.callback(level, levelSize, colorId, area);
                                }
                            }
                        });
            } else {
                result = nFillForSingleColor(nativeProgram,
                        ColorUseFlag.Auto.ordinal(),
                        originColor,
                        new int[]{colorId});
            }
        } else {
            result = nFillForSingleColor(nativeProgram, ColorUseFlag.None.ordinal(),
                    0,
                    new int[]{colorId});
        }
        hasEditResult = result > 0;
        return result > 0;
    }

    /**
     * Set by canFill and refresh, and read by getProgress.
     */
    private boolean hasEditResult = false;

    public static String nVersion() {
        return "java-1";
    }

    /**
     * Volatile, so a clear made on one thread is seen by calls on other threads.
     */
    private volatile boolean alive = true;

    private FillColorStepCallback stepCallback;

    /**
     * Whether a fill with known start areas runs step by step through the callback.
     */
    private final boolean useStepCallback;

    /**
     * Handle of the program.
     */
    private final long nativeProgram = nNewProgram();

    private static final AtomicLong lastHandle = new AtomicLong();

    private static final Map<Long, Program> programs = new ConcurrentHashMap<>();

    /**
     * Handles already destroyed; guarded by programs.
     */
    private static final Set<Long> destroyedHandles = new HashSet<>();

    /**
     * State of one picture: area id per region-map pixel, the pixels, bounds, block and fill colour
     * of each area, the edit bitmap (with a copy of its pixels) and the coloured reference pixels.
     */
    private static class Program {
        int width, height;
        int[] ids;
        final HashMap<Integer, Area> areas = new HashMap<>();
        final HashMap<Integer, Integer> blockOfArea = new HashMap<>();
        final Set<Integer> centered = new HashSet<>();
        int[] linePixels;
        Bitmap editBitmap;
        int[] editPixels;
        int background;
        int[] colorPixels;
        int colorWidth;
    }

    private static class Area {
        int[] pixels;
        int count, left, top, right, bottom;
        Integer color;
    }

    /**
     * Called once per instance from the nativeProgram field initializer. The program itself is
     * made when first used, so a filler only asked for getColorAt holds nothing.
     */
    private static long nNewProgram() {
        return lastHandle.incrementAndGet();
    }

    private static Program program(long handle) {
        synchronized (programs) {
            Program program = programs.get(handle);
            if (program == null) {
                program = new Program();
                if (!destroyedHandles.contains(handle)) {
                    programs.put(handle, program);
                }
            }
            return program;
        }
    }

    private static int nDestroy(long nativeProgram) {
        synchronized (programs) {
            destroyedHandles.add(nativeProgram);
            return programs.remove(nativeProgram) == null ? 0 : 1;
        }
    }

    /**
     * Label centres "area,x,y,size|..." in region pixels, computed when line art was given: the
     * point of each area farthest from its border (lines of the line art count as border), with a
     * size of half that distance. Empty without line art.
     */
    private static String nGetCenterMapString(long nativeProgram) {
        Program p = program(nativeProgram);
        synchronized (p) {
            if (p.ids == null || p.linePixels == null) {
                return "";
            }
            int w = p.width, h = p.height, n = w * h;
            int[] ids = p.ids;
            int[] dist = new int[n];
            for (int i = 0; i < n; i++) {
                dist[i] = ids[i] > 0 && (p.linePixels[i] >>> 24) < 128 ? Integer.MAX_VALUE / 2 : 0;
            }
            // two-pass chamfer distance (3 straight, 4 diagonal) inside each area
            int[][] forward = {{-1, 0, 3}, {-1, -1, 4}, {0, -1, 3}, {1, -1, 4}};
            for (int pass = 0; pass < 2; pass++) {
                int sign = pass == 0 ? 1 : -1;
                for (int k = 0; k < n; k++) {
                    int i = pass == 0 ? k : n - 1 - k;
                    if (dist[i] == 0) {
                        continue;
                    }
                    int x = i % w, y = i / w;
                    for (int[] d : forward) {
                        int nx = x + d[0] * sign, ny = y + d[1] * sign;
                        boolean same = nx >= 0 && ny >= 0 && nx < w && ny < h && ids[ny * w + nx] == ids[i];
                        dist[i] = Math.min(dist[i], same ? dist[ny * w + nx] + d[2] : d[2]);
                    }
                }
            }
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<Integer, Area> entry : p.areas.entrySet()) {
                int best = -1, bestDist = 0;
                for (int j = 0; j < entry.getValue().count; j++) {
                    int i = entry.getValue().pixels[j];
                    if (dist[i] > bestDist) {
                        bestDist = dist[i];
                        best = i;
                    }
                }
                if (best < 0) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('|');
                }
                sb.append(entry.getKey()).append(',').append(best % w).append(',').append(best / w)
                        .append(',').append(Math.max(1, bestDist / 6));
            }
            return sb.toString();
        }
    }

    /**
     * Each id packs a block (colour number index) in its high 16 bits and an area in its low 16.
     */
    private static int nInitBlockAreaMap(long nativeProgram, int[] ids, int size) {
        Program p = program(nativeProgram);
        synchronized (p) {
            p.blockOfArea.clear();
            for (int i = 0; i < size; i++) {
                p.blockOfArea.put(ids[i] & 0xFFFF, ids[i] >>> 16);
            }
            return size;
        }
    }

    /**
     * Makes the bitmap the edit target and clears it to the background colour.
     */
    private static int nInitEditBitmap(long nativeProgram, Bitmap bitmap, boolean forPlan, int nodeSize) {
        Program p = program(nativeProgram);
        synchronized (p) {
            p.editBitmap = bitmap;
            p.background = nodeSize;
            p.editPixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            Arrays.fill(p.editPixels, nodeSize);
            bitmap.eraseColor(nodeSize);
            return 0;
        }
    }

    /**
     * The coloured reference bitmap: its pixels are painted instead of a flat colour.
     */
    private static int nInitColorBitmap(long nativeProgram, Bitmap source) {
        Program p = program(nativeProgram);
        synchronized (p) {
            p.colorWidth = source.getWidth();
            p.colorPixels = new int[p.colorWidth * source.getHeight()];
            source.getPixels(p.colorPixels, 0, p.colorWidth, 0, 0, p.colorWidth, source.getHeight());
            return 0;
        }
    }

    /**
     * Offset of the image inside a "colored" file: the first PNG or JPEG signature within the
     * first {@code color} bytes, else 0.
     */
    private static int nDecryptColoredBitmap(long nativeProgram, byte[] out, int color) {
        for (int i = 0; i + 3 < Math.min(color, out.length); i++) {
            int b0 = out[i] & 0xFF, b1 = out[i + 1] & 0xFF, b2 = out[i + 2] & 0xFF, b3 = out[i + 3] & 0xFF;
            if ((b0 == 0x89 && b1 == 'P' && b2 == 'N' && b3 == 'G') || (b0 == 0xFF && b1 == 0xD8 && b2 == 0xFF)) {
                return i;
            }
        }
        return 0;
    }

    private static int nInitCenterMap(long nativeProgram, int[] ids, int[] coords) {
        Program p = program(nativeProgram);
        synchronized (p) {
            p.centered.clear();
            for (int id : ids) {
                p.centered.add(id);
            }
            return ids.length;
        }
    }

    /**
     * Copies the area ids out of the region map (its memory is reused by the caller afterwards) and
     * builds every area's pixel list and bounds; keeps the line art's pixels for the label centres.
     */
    private static int nInitRegionAreas(long nativeProgram, Bitmap regionMap, Bitmap areaMap) {
        Program p = program(nativeProgram);
        synchronized (p) {
            int w = regionMap.getWidth(), h = regionMap.getHeight(), n = w * h;
            int[] ids = new int[n];
            regionMap.getPixels(ids, 0, w, 0, 0, w, h);
            HashMap<Integer, int[]> counts = new HashMap<>();
            for (int i = 0; i < n; i++) {
                int c = ids[i];
                ids[i] = (c >>> 24) == 0xFF ? c & 0xFFFFFF : 0;
                if (ids[i] != 0) {
                    int[] count = counts.get(ids[i]);
                    if (count == null) {
                        counts.put(ids[i], count = new int[1]);
                    }
                    count[0]++;
                }
            }
            p.width = w;
            p.height = h;
            p.ids = ids;
            p.areas.clear();
            for (Map.Entry<Integer, int[]> entry : counts.entrySet()) {
                Area area = new Area();
                area.pixels = new int[entry.getValue()[0]];
                area.left = w;
                area.top = h;
                area.right = -1;
                area.bottom = -1;
                p.areas.put(entry.getKey(), area);
            }
            for (int i = 0; i < n; i++) {
                Area area = ids[i] == 0 ? null : p.areas.get(ids[i]);
                if (area != null) {
                    int x = i % w, y = i / w;
                    area.pixels[area.count++] = i;
                    area.left = Math.min(area.left, x);
                    area.right = Math.max(area.right, x);
                    area.top = Math.min(area.top, y);
                    area.bottom = Math.max(area.bottom, y);
                }
            }
            p.linePixels = null;
            if (areaMap != null && areaMap.getWidth() == w && areaMap.getHeight() == h) {
                p.linePixels = new int[n];
                areaMap.getPixels(p.linePixels, 0, w, 0, 0, w, h);
            }
            return p.areas.size();
        }
    }

    /**
     * Restores saved progress: triples of area id, has-colour flag and colour.
     */
    private static int nPreFillAreas(long nativeProgram, int[] input) {
        Program p = program(nativeProgram);
        synchronized (p) {
            int filled = 0;
            for (int i = 0; i + 2 < input.length; i += 3) {
                if (input[i + 1] == 1 && paint(p, input[i], input[i + 2], true) >= 0) {
                    p.areas.get(input[i]).color = input[i + 2];
                    filled++;
                }
            }
            return filled;
        }
    }

    /**
     * Areas that can never be tapped (in no block, or without a label) get their final look when
     * it is known, that is from the coloured reference bitmap.
     */
    private static int nPreFillBadAreas(long nativeProgram) {
        Program p = program(nativeProgram);
        synchronized (p) {
            if (p.colorPixels == null) {
                return 0;
            }
            int count = 0;
            for (Map.Entry<Integer, Area> entry : p.areas.entrySet()) {
                int id = entry.getKey();
                if (entry.getValue().color == null
                        && (!p.blockOfArea.containsKey(id) || !p.centered.contains(id))) {
                    count += Math.max(0, paint(p, id, 0, true));
                }
            }
            return count;
        }
    }

    /**
     * Tap lookup at region pixel (color0, color1): valid when it lies in an area of block
     * originColor. resultOut gets the area and the tap point (start of a stepped fill).
     */
    private static int nProcessColorByNumber(long nativeProgram, int color0, int color1, int originColor,
            int pureColor, boolean[] validOut, int[] resultOut) {
        Program p = program(nativeProgram);
        synchronized (p) {
            validOut[0] = false;
            if (p.ids == null || color0 < 0 || color1 < 0 || color0 >= p.width || color1 >= p.height) {
                return -1;
            }
            int area = p.ids[color1 * p.width + color0];
            Integer block = p.blockOfArea.get(area);
            if (area <= 0 || block == null || block != originColor) {
                return -1;
            }
            validOut[0] = true;
            resultOut[0] = area;
            resultOut[1] = color0;
            resultOut[2] = color1;
            return area;
        }
    }

    /**
     * Auto paints each area with originColor (or the coloured reference) and records it;
     * PureColor paints originColor without recording (highlight); None paints the background and
     * forgets the colour. Returns the number of pixels changed.
     */
    private static int nFillForSingleColor(long nativeProgram, int colorUseFlag, int originColor, int[] input) {
        Program p = program(nativeProgram);
        synchronized (p) {
            int changed = 0;
            for (int id : input) {
                Area area = p.areas.get(id);
                if (area == null || p.editPixels == null) {
                    continue;
                }
                if (colorUseFlag == ColorUseFlag.None.ordinal()) {
                    changed += paint(p, id, p.background, false);
                    area.color = null;
                } else if (colorUseFlag == ColorUseFlag.PureColor.ordinal()) {
                    changed += paint(p, id, originColor, false);
                } else {
                    changed += paint(p, id, originColor, true);
                    area.color = originColor;
                }
            }
            return changed;
        }
    }

    /**
     * The stepped fill of area pureColor from (areaStart, areaEnd): done as one Auto fill, reported
     * once with the area's bounds as left, right, top, bottom.
     */
    private static int nFillForSingleColorStep(long nativeProgram, int areaStart, int areaEnd, int colorUseFlag,
            int originColor, int pureColor, FillColorStepCallback callback) {
        int changed = nFillForSingleColor(nativeProgram, colorUseFlag, originColor, new int[]{pureColor});
        Area area = program(nativeProgram).areas.get(pureColor);
        if (changed > 0 && area != null) {
            callback.callback(area.left, area.right, area.top, area.bottom);
        }
        return changed;
    }

    /**
     * Paints one area into the edit bitmap: from the coloured reference when useReference and it
     * is set, else flat. Returns the pixels changed, -1 for an unknown area.
     */
    private static int paint(Program p, int id, int color, boolean useReference) {
        Area area = p.areas.get(id);
        if (area == null || p.editPixels == null || p.editPixels.length < p.width * p.height) {
            return -1;
        }
        boolean fromReference = useReference && p.colorPixels != null;
        int changed = 0;
        for (int j = 0; j < area.count; j++) {
            int i = area.pixels[j];
            int c = color;
            if (fromReference) {
                int ci = (i / p.width) * p.colorWidth + i % p.width;
                c = ci < p.colorPixels.length ? p.colorPixels[ci] : color;
            }
            if (p.editPixels[i] != c) {
                p.editPixels[i] = c;
                changed++;
            }
        }
        if (changed > 0 && !p.editBitmap.isRecycled()) {
            p.editBitmap.setPixels(p.editPixels, area.top * p.width + area.left, p.width, area.left, area.top,
                    area.right - area.left + 1, area.bottom - area.top + 1);
        }
        return changed;
    }

    private static int nResetEditBmp(long nativeProgram) {
        Program p = program(nativeProgram);
        synchronized (p) {
            if (p.editBitmap == null) {
                return -1;
            }
            for (Area area : p.areas.values()) {
                area.color = null;
            }
            nInitEditBitmap(nativeProgram, p.editBitmap, true, p.background);
            return 0;
        }
    }

    private static int nGetAreaMapSize(long nativeProgram) {
        Program p = program(nativeProgram);
        synchronized (p) {
            return p.areas.size();
        }
    }

    /**
     * Per area: top, bottom, right, left, has-colour flag, colour.
     */
    private static int nGetAreaMap(long nativeProgram, int[] keys, int[] data) {
        Program p = program(nativeProgram);
        synchronized (p) {
            int i = 0;
            for (Map.Entry<Integer, Area> entry : p.areas.entrySet()) {
                if (i >= keys.length) {
                    break;
                }
                Area area = entry.getValue();
                keys[i] = entry.getKey();
                int j = i * 6;
                data[j] = area.top;
                data[j + 1] = area.bottom;
                data[j + 2] = area.right;
                data[j + 3] = area.left;
                data[j + 4] = area.color == null ? 0 : 1;
                data[j + 5] = area.color == null ? 0 : area.color;
                i++;
            }
            return i;
        }
    }
}
